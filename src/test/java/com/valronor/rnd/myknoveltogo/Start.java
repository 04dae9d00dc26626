package com.valronor.rnd.myknoveltogo;

import android.content.Intent;
import android.widget.TextView;

import com.radaee.reader.PDFReaderAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

/**
 * The app's start (see README): launches the launcher activity under Robolectric as Android
 * does, and prints the page its web view loaded and the JavaScript calls the app sent it. With
 * -Dbook=<book folder>/<file>.kp it opens that file through the FileOpener plugin as the page
 * does, prints the reader's page label, closes the reader and prints what the app then sends
 * the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = App.RecordingWebView.class)
public class Start {
	private static final List<String> loaded = App.RecordingWebView.loaded;

	private static void printLoaded() {
		for (String url : loaded)
			System.out.println((url.startsWith("javascript:") ? "JavaScript call: " : "Web view loaded: ") + url);
		loaded.clear();
	}

	@Test
	public void start() throws Exception {
		App app = App.launch();
		printLoaded();
		String book = System.getProperty("book", "");
		if (book.isEmpty())
			return;
		File file = new File(book).getAbsoluteFile();
		app.exec("FileOpener", "open", "FileOpener1", "file://" + file.getPath() + "#1", "cell1", "device1",
				"root1", "user1", "org1", "session1", "logkey1", "0", "log1", "null", "5", "10",
				file.getParentFile().getName(), false);
		Intent intent = app.startedReader();
		app.controller.pause();
		PDFReaderAct reader = Robolectric.buildActivity(PDFReaderAct.class, intent).setup().get();
		System.out.println("Reader opened " + intent.getDataString() + ", page "
				+ ((TextView) reader.findViewById(R.id.pageNumLabel)).getText());
		reader.findViewById(R.id.btn_close).performClick();
		app.controller.resume();
		printLoaded();
	}
}
