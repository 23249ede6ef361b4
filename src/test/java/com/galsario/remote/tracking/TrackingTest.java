/*
 * Checks usage tracking end to end. A connection made through
 * MainActivity.doHandshakeBeforeConnect writes a CSV file named tracking_ plus 8 digits, _ and 6
 * digits, with .csv, into app storage. The next start posts that file to the UploadServer named by
 * the tracking.upload.url system property. The server keeps each received file in a temporary
 * directory, so the test compares names on both sides. The test also covers failed uploads, the
 * off switch and the quoting in TrackingEntryHeader.
 */
package com.galsario.remote.tracking;

import static org.junit.Assert.*;

import android.content.Context;

import com.galsario.remote.AppTestBase;
import com.galsario.remote.MainActivity;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.utils.Common;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.tracking.UploadServer;

/** Job 8: usage tracking, its file and its upload. */
public class TrackingTest extends AppTestBase {
	private File uploads;
	private UploadServer server;

	@Before
	public void uploadServer() throws Exception {
		// A fresh directory for each test, so uploads.list() holds only this test's files.
		uploads = Files.createTempDirectory("uploads").toFile();
		server = new UploadServer(uploads);
		// Set before any MainActivity start, because the upload happens at start.
		System.setProperty("tracking.upload.url", server.url());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private String[] trackingFiles() {
		// Keeps only names of the tracking pattern, ignoring any other file in app storage.
		return Arrays.stream(app.fileList()).filter(f -> f.matches("tracking_\\d{8}_\\d{6}\\.csv")).toArray(String[]::new);
	}

	private void connectOnce(MainActivity main, String pwd) {
		ServerBean office = new ServerBean();
		office.setMacName("Office PC");
		office.setMacAddr("127.0.0.1");
		office.setMacPwd(pwd);
		main.doHandshakeBeforeConnect(office);
	}

	@Test
	public void aSessionIsWrittenThenUploadedAtTheNextStart() throws Exception {
		MainActivity main = start(MainActivity.class);
		connectOnce(main, "office");
		await(() -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivityForResult() != null);
		// Hands back BREAK_ACTIVITY as the session's result, which ends the session and commits
		// its rows to one file.
		org.robolectric.Shadows.shadowOf(main).receiveResult(
				org.robolectric.Shadows.shadowOf(main).getNextStartedActivityForResult().intent, Common.BREAK_ACTIVITY, null);

		String[] files = trackingFiles();
		assertEquals(1, files.length);
		String[] rows = new String(Files.readAllBytes(app.getFileStreamPath(files[0]).toPath())).split("\n");
		// One header row starting with "STRCS", "0002" and the agent name RDPAD, then one CONNECT
		// row carrying ACCEPT and answer 0.
		assertEquals(2, rows.length);
		assertTrue(rows[0], rows[0].startsWith("\"STRCS\",\"0002\",\"RDPAD\","));
		assertTrue(rows[1], rows[1].startsWith("\"CONNECT\","));
		assertTrue(rows[1], rows[1].contains(",\"5f3c-office\",\"\",\"ACCEPT\",\"0\","));

		// The next start uploads it; the server's "1" deletes it.
		start(MainActivity.class);
		// Waits for the local file to vanish, then checks that the server holds the same name and
		// that the success flag was stored.
		await(() -> trackingFiles().length == 0);
		assertArrayEquals(files, uploads.list());
		assertTrue(prefs.getBoolean("TRACKING_UPLOAD_SUCC", false));
	}

	@Test
	public void agentRules() throws Exception {
		Context ctx = app;
		// A refused connection is committed at once, its row carrying the engine's answer.
		MainActivity main = start(MainActivity.class);
		connectOnce(main, "wrong");
		await(() -> trackingFiles().length == 1);
		String csv = new String(Files.readAllBytes(ctx.getFileStreamPath(trackingFiles()[0]).toPath()));
		assertTrue(csv, csv.contains("\"FAIL\",\"" + Common.ACK_AUTH_REJECT + "\""));

		// Nothing answers (the base's address): three tries, then the failure is remembered and the
		// file kept.
		System.setProperty("tracking.upload.url", "http://127.0.0.1:1/upload");
		// initAgent uploads to a port where nothing listens. Afterwards TRACKING_UPLOAD_DATE
		// exists, TRACKING_UPLOAD_SUCC is false and the file stays.
		TrackingAgent.initAgent(ctx, "RDPAD");
		await(() -> prefs.contains("TRACKING_UPLOAD_DATE") && !prefs.getBoolean("TRACKING_UPLOAD_SUCC", true));
		assertEquals(1, trackingFiles().length);

		// Switched off, commit writes no file.
		for (String f : trackingFiles())
			ctx.deleteFile(f);
		// Turning tracking off is stored as TRACKING_ENABLED false, and commit then skips the file
		// even for a filled CONNECT event.
		TrackingAgent.setTrackingEnabled(false);
		TrackingAgent.getConnection().setEventName("CONNECT");
		TrackingAgent.postConnection();
		TrackingAgent.commit(ctx);
		assertEquals(0, trackingFiles().length);
		assertFalse(prefs.getBoolean("TRACKING_ENABLED", true));

		// Rows quote every value and escape quotes and backslashes.
		TrackingEntryHeader header = new TrackingEntryHeader();
		header.setLogTag("a\"b");
		header.setUID("c\\d");
		// Eight fields, each quoted, joined by commas and ending in a newline. A quote becomes \"
		// and a backslash \\, and unset fields stay empty, with the UID in fifth place.
		assertEquals("\"a\\\"b\",\"\",\"\",\"\",\"c\\\\d\",\"\",\"\",\"\"\n", header.toString());
	}
}
