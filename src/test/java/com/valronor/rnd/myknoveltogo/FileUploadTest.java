/*
 * Tests the FileUpload plugin's Send action against a local LogApiServer that stores uploads in a
 * temporary folder. Before each test, ch1 of Book B1 is opened in the reader so that it writes a
 * usage log, and the log's bytes are kept for comparison. Each AsyncTask runs as soon as it is
 * handed to the executor and then releases a semaphore, so send can wait for an upload to end
 * before reading the plugin's answer.
 */
package com.valronor.rnd.myknoveltogo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import logapi.LogApiServer;

@RunWith(RobolectricTestRunner.class)
public class FileUploadTest {
	@Rule
	public TemporaryFolder stored = new TemporaryFolder();
	private App app;
	private LogApiServer server;
	private File log;
	private byte[] written;
	/**
	 * Counts finished uploads. It starts at 0, so tryAcquire blocks until the first upload ends.
	 */
	private final Semaphore uploaded = new Semaphore(0);

	/** Has the reader write a usage log, and starts the log server. */
	@Before
	public void writeALog() throws Exception {
		app = App.launch();
		Book book = new Book(app);
		book.open(app, book.url("ch1.kp", "1"), "c1");
		// The reader's usage log for user u1, at the path the tests read, upload and check.
		log = new File(app.activity.getFilesDir(), "files/com.valronor.rnd.myknoveltogo/logs/u1/2.0.0/MeltezaLog37f1.txt");
		written = Files.readAllBytes(log.toPath());
		server = new LogApiServer(stored.getRoot());
		// A permit is released only after the task's work has run, so send cannot reach messages()
		// before the upload is over.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			task.run();
			uploaded.release();
		});
	}

	@After
	public void stopTheServer() {
		server.stop();
	}

	/** Sends the log as the page does, and waits for the upload to end. */
	private String send(String api) throws Exception {
		// Each send points the LogApiUrl preference at the address given to it.
		app.webView().getPreferences().set("LogApiUrl", api);
		app.exec("FileUpload", "Send", "FileUpload1", "u1|lk1", log.getPath());
		assertTrue(uploaded.tryAcquire(10, TimeUnit.SECONDS));
		// The task's result step is posted to the main looper, which must be idled before
		// messages() can see the answer.
		shadowOf(Looper.getMainLooper()).idle();
		return app.messages();
	}

	@Test
	public void storedLogsAreDeletedAndReportedOnce() throws Exception {
		String result = send(server.url());
		assertTrue(result, result.contains("S11 FileUpload1 ssuccess"));
		assertArrayEquals(written, Files.readAllBytes(new File(stored.getRoot(), log.getName()).toPath()));
		assertFalse(log.exists());

		Files.write(log.toPath(), written);
		// The server already holds a file of this name, so a failure is expected, yet the local
		// log is still deleted.
		assertEquals("28 F09 FileUpload1 sFILE_EXISTS", send(server.url()));
		assertFalse(log.exists());
	}

	@Test
	public void failedUploadsKeepTheLogAndAnswerAnError() throws Exception {
		int closed;
		// Opening and closing a socket on port 0 leaves a port with nothing listening, so the
		// connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		String refused = send("http://127.0.0.1:" + closed + "/api");
		assertTrue(refused, refused.contains(" F09 FileUpload1 sjava.net.ConnectException"));
		// A path the server does not serve is expected to answer 404.
		String missing = send(server.url().replace("/api", "/other"));
		assertTrue(missing, missing.endsWith(" F09 FileUpload1 sjava.io.IOException: Server returned non-OK status: 404"));
		// After both failures the log is kept and the server has stored nothing.
		assertTrue(log.exists());
		assertEquals(0, stored.getRoot().list().length);
	}
}
