/*
 * Exercises the PDF reader activity under Robolectric against a small book of three files, ch1,
 * ch2 and ch3. A fresh App and Book are built before each test. Each test opens a file through
 * open or book.open, acts on the reader through synthetic touches, clicks and lifecycle calls, and
 * then checks what it shows and stores: the page label, the greyed buttons, the default
 * preferences, the usage log files and the JavaScript the web view is sent. The touch helpers work
 * out their coordinates from the laid-out size of the view they touch.
 */
package com.valronor.rnd.myknoveltogo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.radaee.pdf.Document;
import com.radaee.reader.PDFReader;
import com.radaee.reader.PDFReaderAct;
import com.radaee.util.GetSubsectionInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * The shadow's static loaded list is what closeTocAndBackReturnToThePage reads to see the
 * JavaScript the app sends its page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = App.RecordingWebView.class)
public class PDFReaderActTest {
	private App app;
	private Book book;

	/**
	 * Runs before every test, so no reader or book state carries over from an earlier test through
	 * these fields.
	 */
	@Before
	public void openTheApp() throws Exception {
		app = App.launch();
		book = new Book(app);
	}

	/**
	 * The fragment picks the page to open, 1-based, since "2" opens at "2/3". The content id
	 * travels with it, and "null" is passed as a plain string.
	 */
	private PDFReaderAct open(String name, String fragment, String contentId) throws Exception {
		return book.open(app, book.url(name, fragment), contentId).get();
	}

	/**
	 * The label reads "current/total", for example "2/3" on the second of three pages.
	 */
	private static String label(PDFReaderAct reader) {
		return ((TextView) reader.findViewById(R.id.pageNumLabel)).getText().toString();
	}

	/**
	 * Both conditions must hold: a button that is faded to 0.3 but still clickable does not count
	 * as greyed, and neither does one with any other alpha.
	 */
	private static boolean greyed(PDFReaderAct reader, int id) {
		View button = reader.findViewById(id);
		return button.getAlpha() == 0.3f && !button.isClickable();
	}

	/** Lets the reader's delayed work run, such as re-judging the section buttons after 500 ms. */
	private static void idle() {
		// 600 ms is 100 ms more than the 500 ms delay, so that task has run before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/**
	 * Both events share the down time. With fromX equal to toX the pair is a tap, and with
	 * different values it is a horizontal swipe lasting 50 ms.
	 */
	private static void touch(View view, float fromX, float toX, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, toX, y, 0));
	}

	private static void tap(View view) {
		touch(view, view.getWidth() / 2f, view.getWidth() / 2f, view.getHeight() / 2f);
	}

	/**
	 * Aims at the centre of the page's slot in a strip split into equal slots. Example: page 1 of
	 * 3 on a 300 px strip gives x = 1.5 * 300 / 3 = 150, which PDFThumbView maps back to (int)
	 * (150 * 3 / 300) = 1.
	 */
	private static void tapThumb(PDFReaderAct reader, int page, int pages) {
		View thumbs = reader.findViewById(R.id.thumbs);
		float x = (page + 0.5f) * thumbs.getWidth() / pages;
		touch(thumbs, x, x, thumbs.getHeight() / 2f);
	}

	/**
	 * Forward drags from 90% to 10% of the width, right to left. On a 1000 px view that is 900 to
	 * 100, and backward is 100 to 900.
	 */
	private static void swipe(PDFReaderAct reader, boolean forward) {
		View view = reader.findViewById(R.id.view);
		float left = view.getWidth() * 0.1f, right = view.getWidth() * 0.9f;
		touch(view, forward ? right : left, forward ? left : right, view.getHeight() / 2f);
	}

	@Test
	public void opensAtThePageOrTheRecentOneAndGreysTheBookEnds() throws Exception {
		PDFReaderAct reader = open("ch1.kp", "2", "c2");
		idle();
		assertEquals("2/3", label(reader));
		// ch1 is the first file, so there is no section before page 2 to step back to.
		assertTrue(greyed(reader, R.id.btn_prev_sec));
		assertFalse(greyed(reader, R.id.btn_next_sec));
		// Page 1 starts no section from c2 on in ch1; the sections of ch2 and ch3 don't count.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(reader);
		swipe(reader, false);
		assertEquals("c2", preferences.getString("recentContentId", ""));

		// ch3 is the last file, so the next-section button is greyed while the previous one is
		// not.
		reader = open("ch3.kp", "1", "c5");
		idle();
		assertEquals("1/2", label(reader));
		assertFalse(greyed(reader, R.id.btn_prev_sec));
		assertTrue(greyed(reader, R.id.btn_next_sec));

		// commit writes synchronously, so the reader opened on the next line sees these values.
		preferences.edit().putString("B1recentPdfFileName", "B1/ch2.kp").putString("B1recentpageno", "2")
				.putString("recentContentId", "c4").commit();
		// The fragment "R$B1" makes the reader ignore ch1 and open the recent file at the recent
		// page stored above, which gives "2/2" in ch2.
		reader = open("ch1.kp", "R$B1", "null");
		assertEquals("2/2", label(reader));
		// The recent file's own section is logged for its first page.
		swipe(reader, false);
		File log = new File(reader.getFilesDir(), "files/com.valronor.rnd.myknoveltogo/logs/u1/2.0.0/MeltezaLog37f1.txt");
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("\"CID\":\"c4\""));

		// A file with .kp content that is not a PDF makes the document fail to open, which shows
		// the error dialog.
		Files.write(new File(book.folder, "bad.kp").toPath(), "not a pdf".getBytes());
		reader = open("bad.kp", "1", "c1");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Document,Can't open", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The finish requested by the dialog button runs only once the main looper is drained.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(reader.isFinishing());
		// The failed open leaves the stored recent file unchanged.
		assertEquals("B1/ch2.kp", preferences.getString("B1recentPdfFileName", ""));
	}

	@Test
	public void pageChangesWriteTheUsageLogOncePerIntervalAndRollItOver() throws Exception {
		PDFReaderAct reader = open("ch1.kp", "1", "c1");
		File logs = new File(reader.getFilesDir(), "files/com.valronor.rnd.myknoveltogo/logs/u1/2.0.0");
		String start = "{\"MELTEZA_USAGE_LOG_START\":\"TRUE\"}";

		tapThumb(reader, 1, 3);
		assertEquals("2/3", label(reader));
		String log = new String(Files.readAllBytes(new File(logs, "MeltezaLog37f1.txt").toPath()));
		// Entries are joined by ",\n". The first is the start marker, and then there is one entry
		// for c1 from opening and one for c2 from the page change.
		String[] entries = log.split(",\n");
		assertEquals(start, entries[0]);
		assertEquals(3, entries.length);
		assertTrue(entries[1], entries[1].contains("\"CID\":\"c1\",\"RCID\":\"r1\""));
		assertTrue(entries[2], entries[2].startsWith("{\"DID\":\"dev1\"") && entries[2].contains("\"CID\":\"c2\""));
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(reader);
		assertEquals("2", preferences.getString("B1recentpageno", ""));
		assertEquals("B1/ch1.kp", preferences.getString("B1recentPdfFileName", ""));
		assertEquals("c2", preferences.getString("recentContentId", ""));
		GetSubsectionInfo info = GetSubsectionInfo.createObject();
		// The highlight data lists the current section first, then its parent c1 under root r1.
		assertEquals("[{\"CID\":\"c2\",\"PCID\":\"c1\",\"FP\":\"B1/ch1.pdf\",\"PARENT\":\"false\"},"
				+ "{\"CID\":\"c1\",\"PCID\":\"r1\",\"FP\":\"B1/ch1.pdf\",\"PARENT\":\"true\"}]", info.tocHighlightData);

		// logSection is 2: the third entry ends the file, which is renamed for upload.
		swipe(reader, true);
		assertEquals("3/3", label(reader));
		// After the rollover the folder holds only the renamed file. The upload name is built from
		// info.fileName.
		String[] files = logs.list();
		assertEquals(1, files.length);
		assertEquals("MeltezaLog37C" + info.fileName + ".txt", files[0]);
		log = new String(Files.readAllBytes(new File(logs, files[0]).toPath()));
		assertTrue(log, log.startsWith(start) && log.contains("\"CID\":\"c3\"")
				&& log.endsWith("\n{\"KNOVEL_USAGE_LOG_END\":\"TRUE\"}"));
		assertEquals("log", info.buttonName);
		assertTrue(info.allowUpload);

		// c2 was logged less than logInterval (5 minutes) ago.
		swipe(reader, false);
		assertEquals("2/3", label(reader));
		// Swiping back to c2 within the interval writes nothing, so the folder listing stays the
		// same.
		assertArrayEquals(files, logs.list());
	}

	@Test
	public void searchStepsThroughTheHitsAndRefusesShortOrStopWords() throws Exception {
		PDFReaderAct reader = open("ch1.kp", "1", "c1");
		EditText find = reader.findViewById(R.id.txt_find);
		View next = reader.findViewById(R.id.btn_next), prev = reader.findViewById(R.id.btn_prev);
		View error = reader.findViewById(R.id.toast_error_messages);
		find.setText("energy");
		// Each click moves to the next page with a hit: page 2, then page 3, and prev steps back
		// to page 2.
		next.performClick();
		assertEquals("2/3", label(reader));
		next.performClick();
		assertEquals("3/3", label(reader));
		prev.performClick();
		assertEquals("2/3", label(reader));

		// One query is short and the other a stop word. Each must show the error and grey both
		// arrows.
		for (String refused : new String[] { "gas", "about" }) {
			find.setText(refused);
			next.performClick();
			assertEquals(View.VISIBLE, error.getVisibility());
			assertEquals("Invalid Search Query", ((TextView) reader.findViewById(R.id.toastTextview_top)).getText().toString());
			assertTrue(greyed(reader, R.id.btn_next) && greyed(reader, R.id.btn_prev));
		}

		// Clearing the query also hides the error and the search arrows and shows the section
		// button again.
		reader.findViewById(R.id.txt_clear).performClick();
		assertEquals("", find.getText().toString());
		assertEquals(View.GONE, error.getVisibility());
		assertEquals(View.GONE, next.getVisibility());
		assertEquals(View.VISIBLE, reader.findViewById(R.id.btn_next_sec).getVisibility());
	}

	@Test
	public void sectionButtonsOpenTheNeighbouringFiles() throws Exception {
		PDFReaderAct reader = open("ch1.kp", "1", "c1");
		idle();
		// The Document is kept so the test can check that it was closed when the reader moved to
		// ch2. In the Document stub, a page count of 0 means it is closed.
		Document ch1 = ((PDFReader) reader.findViewById(R.id.view)).PDFGetDoc();
		reader.findViewById(R.id.btn_next_sec).performClick();
		assertTrue(reader.filepath.endsWith("/B1/ch2.kp"));
		assertEquals("the file left is closed", 0, ch1.GetPageCount());
		assertEquals("1/2", label(reader));
		// Without this idle the section buttons would not yet be re-judged for ch2.
		idle();
		reader.findViewById(R.id.btn_prev_sec).performClick();
		assertTrue(reader.filepath.endsWith("/B1/ch1.kp"));
		// Stepping back a section lands on the last page of ch1, not the first.
		assertEquals("3/3", label(reader));
	}

	@Test
	public void closeTocAndBackReturnToThePage() throws Exception {
		List<String> loaded = App.RecordingWebView.loaded;
		String back = "javascript:meltezaToGo.gotoHomeFromPdfViewerByBackBtn(\"B1\");";
		String url = book.url("ch1.kp", "1");
		String home = "javascript:meltezaToGo.gotoHomeFromPdfViewerByHomeBtn(\"" + url + "\",\"B1\");";
		// The value 0 stands for the back key. The close and TOC buttons are clicked instead.
		for (int button : new int[] { R.id.btn_close, R.id.ibToc, 0 }) {
			PDFReaderAct reader = book.open(app, url, "c1").get();
			// The launcher activity is paused while the reader acts, and resumed afterwards, so
			// the test can see what it sends on returning.
			app.controller.pause();
			if (button == 0)
				reader.onBackPressed();
			else
				reader.findViewById(button).performClick();
			assertTrue(reader.isFinishing());
			assertEquals("cell7", GetSubsectionInfo.createObject().cellId);
			// Clearing the list first keeps only the calls sent on this resume.
			loaded.clear();
			app.controller.resume();
			// The first call sets local storage with "0" or "1", then "f1" and "false".
			assertTrue(loaded.get(0), loaded.get(0).matches("javascript:meltezaUtil.setLocalStorage\\(\"[01]\",\"f1\",\"false\"\\);"));
			// Only the TOC button sends the home call, which carries the reader's URL. Close and
			// back both send the back call.
			assertTrue(loaded.toString(), loaded.contains(button == R.id.ibToc ? home : back));
		}
	}

	@Test
	public void tapsToggleTheBarsAndOpenLinksOnlyOnline() throws Exception {
		PDFReaderAct reader = open("ch1.kp", "1", "c1");
		View view = reader.findViewById(R.id.view);
		int[] bars = { R.id.barTop, R.id.thumbs, R.id.pageNumLabel };
		tap(view);
		for (int bar : bars)
			assertEquals(View.INVISIBLE, reader.findViewById(bar).getVisibility());
		tap(view);
		for (int bar : bars)
			assertEquals(View.VISIBLE, reader.findViewById(bar).getVisibility());

		// Moves to page 2, where a tap on the centre opens a link rather than toggling the bars.
		tapThumb(reader, 1, 3);
		tap(view);
		Intent hotlink = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, hotlink.getAction());
		assertEquals("https://app.reader.example/hotlink/hid:42", hotlink.getDataString());
		// The link tap left the bars shown.
		assertEquals(View.VISIBLE, reader.findViewById(R.id.barTop).getVisibility());

		shadowOf(reader).clearNextStartedActivities();
		// Every network is marked disconnected, so the same tap must start no activity.
		ConnectivityManager connectivity = (ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo network : connectivity.getAllNetworkInfo())
			shadowOf(connectivity).setNetworkInfo(network.getType(), ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.DISCONNECTED, network.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
		tap(view);
		assertNull(shadowOf(reader).getNextStartedActivity());
	}

	@Test
	public void rotationKeepsTheSearchArrowsAndRecreationTheSection() throws Exception {
		ActivityController<PDFReaderAct> controller = book.open(app, book.url("ch1.kp", "1"), "c1");
		PDFReaderAct reader = controller.get();
		((EditText) reader.findViewById(R.id.txt_find)).setText("energy");
		// Hidden here so that only the configuration change can bring them back.
		reader.findViewById(R.id.btn_next).setVisibility(View.GONE);
		Configuration landscape = new Configuration(reader.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		// The same instance is kept, so the activity handled the change itself, and the arrow
		// became visible again because the query field is not empty.
		assertSame(reader, controller.get());
		assertEquals(View.VISIBLE, reader.findViewById(R.id.btn_next).getVisibility());

		controller.recreate();
		PDFReaderAct recreated = controller.get();
		// The recreated reader has no aContentId extra in its intent, yet it still has c1, which
		// it got from saved state.
		assertFalse(recreated.getIntent().hasExtra("aContentId"));
		assertEquals("c1", recreated.aContentId);
		assertEquals("B1/ch1.pdf", recreated.minCIDFilePath);
		assertEquals("B1/ch3.pdf", recreated.maxCIDFilePath);
		// Started afresh from that intent, with no saved state.
		PDFReaderAct fresh = Robolectric.buildActivity(PDFReaderAct.class, recreated.getIntent()).setup().get();
		assertEquals("1/3", label(fresh));
	}
}
