/*
 * RequestInternetTime blocks for one request and reply, waiting at most TIMEOUT_MS for the reply.
 * On success it stores the server time, corrected by the clock offset, with the elapsedRealtime
 * tick it belongs to. A caller gets the current network time as getNtpTime() plus the ticks
 * elapsed since getNtpTimeReference(). On failure only the last-result flag changes, so an earlier
 * time stays readable. The static helpers convert Unix milliseconds to and from NTP timestamps,
 * which hold 32 bits of seconds since 1900 and 32 bits of fraction.
 */
package com.brivolor.packages.helpers;

import android.os.SystemClock;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Blocking SNTP client (RFC 4330) over UDP. The server is a setting: the system properties
 * "sntp.host" and "sntp.port", with a public NTP pool and port 123 as defaults.
 */
public class SntpClientSync
{
	private static final String TAG = "SntpClientSync";
	private static final int TIMEOUT_MS = 5000;
	private static final int PACKET_SIZE = 48;
	// seconds from 1900-01-01 (NTP era) to 1970-01-01 (Unix epoch)
	private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

	private volatile long mNtpTime = 0;
	private volatile long mNtpTimeReference = 0;
	private volatile boolean mLastResult = false;

	/** Network time in ms at the moment getNtpTimeReference() names; 0 until a request succeeded. */
	public long getNtpTime()
	{
		return mNtpTime;
	}

	/** SystemClock.elapsedRealtime() when getNtpTime() was taken. */
	public long getNtpTimeReference()
	{
		return mNtpTimeReference;
	}

	public boolean RequestInternetTimeSyncLastResult()
	{
		return mLastResult;
	}

	public boolean RequestInternetTime()
	{
		String host = System.getProperty("sntp.host", "pool.ntp.org");
		int port = Integer.parseInt(System.getProperty("sntp.port", "123"));
		try (DatagramSocket socket = new DatagramSocket())
		{
			socket.setSoTimeout(TIMEOUT_MS);
			byte[] buffer = new byte[PACKET_SIZE];
			// LI 0, version 3, mode 3 (client)
			buffer[0] = 0x1b;
			long requestTime = System.currentTimeMillis();
			long requestTicks = SystemClock.elapsedRealtime();
			writeTimeStamp(buffer, 40, requestTime);
			socket.send(new DatagramPacket(buffer, buffer.length, InetAddress.getByName(host), port));

			DatagramPacket response = new DatagramPacket(buffer, buffer.length);
			socket.receive(response);
			long responseTicks = SystemClock.elapsedRealtime();
			// The reply time is the request time plus the elapsed ticks, so a wall-clock change
			// during the exchange doesn't skew it.
			long responseTime = requestTime + (responseTicks - requestTicks);

			int mode = buffer[0] & 0x7;
			// In SNTP, mode 4 is a server reply and 5 a broadcast. A short datagram would leave
			// bytes of the request in the reused buffer.
			if (response.getLength() < PACKET_SIZE || (mode != 4 && mode != 5))
				throw new IllegalStateException("not a server reply, mode " + mode);

			long originateTime = readTimeStamp(buffer, 24);
			long receiveTime = readTimeStamp(buffer, 32);
			long transmitTime = readTimeStamp(buffer, 40);
			if (transmitTime == 0)
				throw new IllegalStateException("zero transmit time");

			// Example: originate 1000, receive 1600, transmit 1610 and reply time 1020 give (600 +
			// 590) / 2 = 595, so the stored time is 1615.
			long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
			mNtpTime = responseTime + clockOffset;
			mNtpTimeReference = responseTicks;
			mLastResult = true;
			Log.d(TAG, "network time " + mNtpTime + " from " + host);
		}
		catch (Exception e)
		{
			Log.d(TAG, "request failed: " + e);
			mLastResult = false;
		}
		return mLastResult;
	}

	private static long readTimeStamp(byte[] buffer, int offset)
	{
		long seconds = read32(buffer, offset);
		long fraction = read32(buffer, offset + 4);
		if (seconds == 0 && fraction == 0)
			return 0;
		// A fraction of 0x80000000 is half of 2^32 and becomes 500 ms.
		return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x100000000L);
	}

	private static long read32(byte[] buffer, int offset)
	{
		// Masking with 0xffL reads each byte unsigned, so a byte 0x80 adds 128 instead of
		// sign-extending to a negative value.
		return ((buffer[offset] & 0xffL) << 24) | ((buffer[offset + 1] & 0xffL) << 16)
				| ((buffer[offset + 2] & 0xffL) << 8) | (buffer[offset + 3] & 0xffL);
	}

	private static void writeTimeStamp(byte[] buffer, int offset, long time)
	{
		long seconds = time / 1000L;
		// For 1500 ms the seconds are 1 and the fraction is 500 * 2^32 / 1000 = 0x80000000. Both
		// are then written big-endian, from the last byte backwards.
		long fraction = ((time % 1000L) * 0x100000000L) / 1000L;
		seconds += OFFSET_1900_TO_1970;
		for (int i = 3; i >= 0; i--, seconds >>= 8)
			buffer[offset + i] = (byte) seconds;
		for (int i = 7; i >= 4; i--, fraction >>= 8)
			buffer[offset + i] = (byte) fraction;
	}
}
