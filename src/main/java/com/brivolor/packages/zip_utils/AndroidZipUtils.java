/*
 * Reads zip archives by file path: it lists entry names joined with "|", returns one entry's
 * uncompressed bytes, or reports whether an entry exists. It also returns the activity's external
 * files directory. Each zip method opens its own ZipFile and closes it on the normal path, so no
 * archive handle is kept between calls. On an IOException a method writes a message to the static
 * gErrorString, logs it and returns an empty result ("", an empty array or false) instead of
 * throwing.
 */
package com.brivolor.packages.zip_utils;

import android.util.Log;

import com.brivolor.packages.helpers.CustomActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

class AndroidZipUtils {

	/**
	 * Because this is null, comparing getEntry's result against it is a plain null check for a
	 * name not in the archive.
	 */
	private static final java.util.zip.ZipEntry EMPTY_ZIP_ENTRY = null;

	/** a static empty array to prevent always a new array for empty lists */
	private static final String[] EMPTY_STRING_ARRAY = new String[0];
	/** static empty byte array */
	private static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
	/** a static empty string object */
	private static final String EMPTY_STRING = new String();

	private final static String TAG = "AndroidZipUtils";
	/**
	 * This is static, so all instances share it; every failure overwrites it and a success never
	 * resets it.
	 */
	private static String gErrorString = "";

	public String GetAppDataPath() {
		return CustomActivity.getActivity().getExternalFilesDir(null).getPath();
	}


	/**
	 * Reads up to size bytes, or until end of stream when size is -1. With ensureAvailable set and
	 * a real size, an early end returns the shared empty array.
	 */
	private static byte[] readFully(InputStream in, int size,
								   boolean ensureAvailable) throws IOException {
		int MIN_READ = 1024;

		byte[] buffer = new byte[0];

		if (size == -1) {
			size = Integer.MAX_VALUE;
		}
		int position = 0;
		while (position < size) {
			// 1. Calculate how far this buffer has to grow
			int newBufferSize;
			// The buffer grows only once it is full. With size -1, the first pass allocates
			// min(MAX_VALUE, 1024) = 1024 bytes; once those are filled, min(MAX_VALUE - 1024,
			// 2048) = 2048 more are added, giving 3072.
			if (position >= buffer.length) {
				int maxBufferGrow = size - position;
				int minBufferGrow = buffer.length + MIN_READ;
				newBufferSize = Math.min(maxBufferGrow, minBufferGrow);
				if (buffer.length < position + newBufferSize) {
					buffer = Arrays.copyOf(buffer, position + newBufferSize);
				}
			} else {
				// After a short read the buffer still has room, so the next read fills only the
				// unused tail.
				newBufferSize = buffer.length - position;
			}

			// 2. Read the content as much as possible into this buffer
			int read = in.read(buffer, position, newBufferSize);

			// 3. Check if finished
			if (read < 0) {
				// Premature EOF?
				if (ensureAvailable && size != Integer.MAX_VALUE) {
					gErrorString = "Detect premature EOF";
					Log.d(TAG, gErrorString);
					return EMPTY_BYTE_ARRAY;
				} else {
					// Shorter the buffer to the size as it is actually filled
					// with content
					if (buffer.length != position) {
						// Trims spare capacity so the length equals the bytes read; an empty
						// stream yields a zero-length array.
						buffer = Arrays.copyOf(buffer, position);
					}
					break;
				}
			}
			position += read;
		}
		return buffer;
	}
	/**
	 * Entries come in ZipFile enumeration order, directories included; an empty archive and an
	 * IOException both give "".
	 */
	public String AndroidZipUtilsGetFilesEntries(String full_path){
		try {
			java.util.zip.ZipFile zfile;
			java.util.zip.ZipEntry entry;
			Log.d(TAG, "s3eZipUtilsGetFilesEntries " + "full_path" + full_path);
			zfile = new java.util.zip.ZipFile(full_path);
			java.util.Enumeration<? extends java.util.zip.ZipEntry> zList = zfile.entries();
			String list_of_files = new String();
			while (zList.hasMoreElements()) {

				entry = zList.nextElement();
				if (list_of_files.isEmpty()) {
					list_of_files = entry.getName();
				} else {
					list_of_files += "|" + entry.getName();
				}
			}
			zfile.close();
			return list_of_files;
		} catch (IOException e) {
			gErrorString = "IOException in s3eZipUtilsGetFilesEntries while operate with " + full_path;
			Log.d(TAG, gErrorString);
			return "";
		}

	}

	/**
	 * The same empty array is returned for a missing entry, a failure and an entry with no
	 * content.
	 */
	public byte [] AndroidZipUtilsGetFileFromZip(String zip_file,String file){
		try {
			Log.d(TAG, "AndroidZipUtilsGetFileFromZip");
			Log.d(TAG, "zip file " + zip_file);
			Log.d(TAG, "file " + file);
			java.util.zip.ZipEntry entry;
			java.util.zip.ZipFile zfile = new java.util.zip.ZipFile(zip_file);
			entry = zfile.getEntry(file) ;
			if (entry == EMPTY_ZIP_ENTRY) {
				gErrorString = "Error while open zip entry " + file;
				Log.d(TAG, gErrorString);
				zfile.close();
				return EMPTY_BYTE_ARRAY;
			}
			byte[] content;
			// The entry stream closes before the finally block closes the archive.
			try (InputStream zin = zfile.getInputStream(entry)) {
				content = readFully(zin, -1, true);
			} finally {
				zfile.close();
			}
			return content;
		} catch (IOException e) {
			gErrorString = "IOException in s3eZipUtilsGetFileFromZip while operate with " + zip_file;
			Log.d(TAG,gErrorString);
			return EMPTY_BYTE_ARRAY;
		}
	}

	public boolean AndroidZipUtilsIsExistInZip(String zip_file,String file){
		try {
			java.util.zip.ZipEntry entry;
			java.util.zip.ZipFile zfile = new java.util.zip.ZipFile(zip_file);
			entry = zfile.getEntry(file) ;
			if (entry == EMPTY_ZIP_ENTRY) {
				gErrorString = "Error while open zip entry " + file;
				zfile.close();
				Log.d(TAG, gErrorString);
				return false;
			} else {
				zfile.close();
				return true;
			}
		} catch (IOException e) {
			gErrorString = "IOException in s3eZipUtilsIsExistInZip while operate with " + zip_file;
			Log.d(TAG,gErrorString);
			return false;
		}
	}
}
