/*
 * Drives the FileOpener plugin's open action through the Cordova bridge as the page would, and
 * checks the reader intent it starts. When a file URL is given, the intent carries that URL and
 * the twelve string arguments as extras. When the URL is empty and the ids are "null", the book's
 * recent file, root id and content id come from shared preferences instead. A short argument list
 * and an unknown action are answered with failures.
 */
package com.valronor.rnd.myknoveltogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.radaee.reader.PDFReaderAct;
import com.valronor.fileopener.FileOpener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileOpenerTest {

	@Test
	public void openStartsTheReaderWithTheBookOrTheStoredOnes() throws Exception {
		App app = App.launch();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app.activity);
		// These recent values for B1 matter only to the second open, whose URL is empty and whose
		// rcid and content id are "null".
		preferences.edit().putString("B1recentPdfFileName", "B1/ch2.kp").putString("B1recentRootCID", "r9")
				.putString("B1recentContentId", "c9").commit();

		// The arguments come in order: the URL, the twelve extras checked below, the book id, and
		// the quick TOC flag, which is expected to set FileOpener.isQuickTOC.
		app.exec("FileOpener", "open", "FileOpener1", "file:///b/B1/ch1.kp#3", "cell7", "dev1", "r1", "u1",
				"o1", "s1", "lk1", "4", "f1", "c1", "5", "2", "B1", true);
		Intent intent = app.startedReader();
		assertEquals(PDFReaderAct.class.getName(), intent.getComponent().getClassName());
		assertEquals("file:///b/B1/ch1.kp#3", intent.getDataString());
		String[] keys = { "aCellId", "deviceId", "rcid", "userId", "orgId", "sid", "logKey", "jsonCount",
				"fileName", "aContentId", "logInterval", "logSection" };
		String[] values = { "cell7", "dev1", "r1", "u1", "o1", "s1", "lk1", "4", "f1", "c1", "5", "2" };
		for (int i = 0; i < keys.length; i++)
			assertEquals(keys[i], values[i], intent.getStringExtra(keys[i]));
		assertTrue(FileOpener.isQuickTOC);
		assertEquals("fileOpen", preferences.getString("MethodName", ""));
		// The result reaches the page through the bridge's message queue, so await keeps polling
		// messages() until it appears.
		assertTrue(App.await(app::messages).contains("S01 FileOpener1 "));

		app.exec("FileOpener", "open", "FileOpener2", "", "cell7", "dev1", "null", "u1",
				"o1", "s1", "lk1", "4", "f1", "null", "5", "2", "B1", false);
		intent = app.startedReader();
		App.await(app::messages); // the plugin's thread has ended and posts nothing into the next test
		// The stored .kp name is expected to be placed under the app's files folder, with the
		// fragment R$B1 where a page number would be.
		assertEquals("file:///data/user/0/com.valronor.rnd.myknoveltogo/files/files//com.valronor.rnd.myknoveltogo/B1/ch2.kp#R$B1",
				intent.getDataString());
		assertEquals("r9", intent.getStringExtra("rcid"));
		assertEquals("c9", intent.getStringExtra("aContentId"));
	}

	@Test
	public void badArgumentsAnswerFailureAndOtherActionsAreRefused() throws Exception {
		App app = App.launch();
		// Only the URL and one more argument are passed, so the plugin is expected to answer with
		// a failure message.
		app.exec("FileOpener", "open", "FileOpener3", "file:///b/B1/ch1.kp#3", "cell7");
		assertTrue(App.await(app::messages).contains("F09 FileOpener3 sFailure"));

		// close is not a FileOpener action, and the refusal comes back at once from exec rather
		// than later through messages().
		String refused = app.exec("FileOpener", "close", "FileOpener4");
		assertTrue(refused, refused.contains("F07 FileOpener4 "));
	}
}
