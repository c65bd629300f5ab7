/*
 * Runs the network file loader against a local HTTP server with four routes: a 3000-byte body, a
 * 404 with no body, a short text, and a slow route that stalls halfway. AsyncTask work goes to a
 * single-thread executor, so finishTasks can wait for it by queueing an empty job behind it and
 * then idle the main looper to deliver the callbacks. The shadow records each callback as a
 * type/result/status or text/size string. Each test gets a new server, new latches and a new
 * executor. tearDown releases the slow route before stopping the server, so a waiting handler
 * returns at once instead of after its ten-second limit.
 */
package com.brivolor.packages.net_file_loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivolor.packages.helpers.AppLaunch;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetFileLoaderTest.ShadowNetFileLoader.class)
public class NetFileLoaderTest
{
	/**
	 * The shadow turns each native callback into a slash-joined string, which is the form the
	 * assertions compare against.
	 */
	@Implements(NetFileLoader.class)
	public static class ShadowNetFileLoader
	{
		static final List<String> calls = new ArrayList<>();

		@Implementation
		protected void nativeCallback(int nType, int nResult, int httpResponse)
		{
			calls.add(nType + "/" + nResult + "/" + httpResponse);
		}

		@Implementation
		protected void StringLoadedCallback(String string, int sizeOfString)
		{
			calls.add(string + "/" + sizeOfString);
		}
	}

	/**
	 * At 3000 bytes the body can be split, so that /slow sends 1500 bytes and holds back the other
	 * 1500.
	 */
	private static final byte[] BODY = "x".repeat(3000).getBytes(StandardCharsets.UTF_8);
	/**
	 * sent falls once the slow route has written its first half. release lets that route write the
	 * rest.
	 */
	private final CountDownLatch sent = new CountDownLatch(1);
	private final CountDownLatch release = new CountDownLatch(1);
	/**
	 * With a single thread, tasks run one at a time in the order they were submitted, which
	 * finishTasks relies on.
	 */
	private final ExecutorService background = Executors.newSingleThreadExecutor();
	private HttpServer server;
	private String base;
	private final NetFileLoader loader = new NetFileLoader();
	private final String out = RuntimeEnvironment.getApplication().getFilesDir() + "/dl/res.bin";

	/**
	 * The headers announce the whole body length but only bytes from..to are written. For example,
	 * /slow announces 3000 and sends 1500, so the client sees a download that is still in
	 * progress.
	 */
	private static void send(HttpExchange e, int code, byte[] body, int from, int to) throws IOException
	{
		e.sendResponseHeaders(code, body.length);
		OutputStream os = e.getResponseBody();
		os.write(body, from, to - from);
		os.flush();
	}

	@Before
	public void setUp() throws IOException
	{
		// Port 0 lets the system pick a free port. The URL base is built later from the port
		// actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A thread pool keeps a stalled /slow handler from holding up the other routes.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/file", e -> { send(e, 200, BODY, 0, BODY.length); e.close(); });
		// A length of -1 sends the 404 with no body.
		server.createContext("/missing", e -> { e.sendResponseHeaders(404, -1); e.close(); });
		server.createContext("/text", e -> { send(e, 200, "hello".getBytes(StandardCharsets.UTF_8), 0, 5); e.close(); });
		// sends half, then waits until the test has stopped the download
		server.createContext("/slow", e -> {
			send(e, 200, BODY, 0, 1500);
			sent.countDown();
			// The wait is capped at 10 seconds, and an interruption simply ends it.
			try { release.await(10, TimeUnit.SECONDS); } catch (InterruptedException ignored) {}
			e.getResponseBody().write(BODY, 1500, 1500);
			e.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// The executor is replaced before any loader call, so every AsyncTask lands on background.
		ShadowPausedAsyncTask.overrideExecutor(background);
		AppLaunch.start();
		ShadowNetFileLoader.calls.clear();
	}

	@After
	public void tearDown()
	{
		release.countDown();
		server.stop(0);
		background.shutdownNow();
	}

	/** waits until the background work handed to AsyncTask is done, then runs its main-thread callbacks */
	private void finishTasks() throws Exception
	{
		// The empty job finishes only after every task queued before it. A stuck task fails the
		// test after 10 seconds.
		background.submit(() -> {}).get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String last()
	{
		// This throws if no callback has been recorded yet.
		return ShadowNetFileLoader.calls.get(ShadowNetFileLoader.calls.size() - 1);
	}

	@Test
	public void downloadWritesFileWithProgressAndReportsErrors() throws Exception
	{
		loader.AndroidNetFileLoaderLoadAsync(base + "/file", out, 5000, 5000);
		finishTasks();
		List<String> calls = ShadowNetFileLoader.calls;
		// The first callback is 0/0/0, a 5/0/0 appears somewhere in between, and the last one
		// carries HTTP status 200. The saved file matches the body byte for byte.
		assertEquals("0/0/0", calls.get(0));
		assertTrue(calls.contains("5/0/0"));
		assertEquals("1/3/200", last());
		assertArrayEquals(BODY, Files.readAllBytes(new File(out).toPath()));
		assertEquals(3000, loader.AndroidNetFileLoaderGetLoadedFileSize());
		assertFalse(loader.AndroidNetFileLoaderIsLoading());

		loader.AndroidNetFileLoaderLoadAsync(base + "/missing", out, 5000, 5000);
		finishTasks();
		assertEquals("3/1/404", last());

		// An empty output path fails without reaching the background thread, so it is checked
		// without finishTasks.
		loader.AndroidNetFileLoaderLoadAsync(base + "/file", "", 5000, 5000);
		assertEquals("3/7/0", last());
	}

	@Test
	public void stopCancelsRunningDownload() throws Exception
	{
		loader.AndroidNetFileLoaderLoadAsync(base + "/slow", out, 5000, 5000);
		// The test waits until half the body has arrived, so the download is still mid-transfer
		// when it is stopped.
		assertTrue(sent.await(10, TimeUnit.SECONDS));
		assertTrue(loader.AndroidNetFileLoaderIsLoading());
		loader.AndroidNetFileLoaderStop();
		// The server is released only after the stop. The expected calls are just the start and a
		// 2/0/0, with no completion.
		release.countDown();
		finishTasks();
		assertEquals(Arrays.asList("0/0/0", "2/0/0"), ShadowNetFileLoader.calls);
		assertFalse(loader.AndroidNetFileLoaderIsLoading());
	}

	@Test
	public void stringFetchAsyncAndSync() throws Exception
	{
		loader.AndroidNetFileLoaderLoadStringAsync(base + "/text", 3);
		finishTasks();
		// The async fetch reports the text and its length, 5. The sync call returns the same text
		// directly.
		assertEquals(Arrays.asList("hello/5"), ShadowNetFileLoader.calls);
		assertEquals("hello", loader.AndroidNetFileLoaderLoadSync(base + "/text", 3));
	}
}
