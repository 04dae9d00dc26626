/*
 * Checks the launcher activity MeltezaToGo under Robolectric, with RecordingWebView logging every
 * URL and JavaScript call the web view receives. The tests cover the page loaded at launch, the
 * immersive system UI flags, the shortcut broadcasts, the JavaScript sent on a layout pass and on
 * resume after the reader, and the back key being ignored. The shared list of loaded URLs is
 * cleared before each step, so only that step's calls are compared.
 */
package com.valronor.rnd.myknoveltogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.radaee.util.GetSubsectionInfo;
import com.valronor.fileopener.FileOpener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = App.RecordingWebView.class)
public class MeltezaToGoTest {
	/**
	 * Static and shared by every test; App.launch empties it through App.reset.
	 */
	private static final List<String> loaded = App.RecordingWebView.loaded;
	/**
	 * The system UI flags the activity is expected to set at launch and to restore whenever they
	 * are cleared.
	 */
	private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	@Test
	public void launchLoadsThePageImmersiveAndSwapsTheShortcuts() {
		App app = App.launch();
		assertTrue(loaded.toString(), loaded.contains(App.PAGE));
		// The web view's background is expected to be the app's navigation_color.
		assertEquals(app.activity.getColor(R.color.navigation_color),
				shadowOf((WebView) app.webView().getView()).getBackgroundColor());
		assertEquals(IMMERSIVE, app.activity.getWindow().getDecorView().getSystemUiVisibility());

		// Launch is expected to broadcast one shortcut removal and then one install, in that
		// order, and to record isAppInstalled in preferences.
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", broadcasts.get(0).getAction());
		assertEquals("My Melteza", broadcasts.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcasts.get(1).getAction());
		assertEquals("Melteza ToGo", broadcasts.get(1).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app.activity).getBoolean("isAppInstalled", false));
	}

	@Test
	public void eachLayoutPassReportsOrientationAndKeyboard() {
		App app = App.launch();
		loaded.clear();
		((FrameLayout) app.activity.findViewById(android.R.id.content)).getChildAt(0)
				.getViewTreeObserver().dispatchOnGlobalLayout();
		// A portrait layout with no keyboard shown yields exactly one keyboardListener call.
		assertEquals(Arrays.asList("javascript:meltezaToGo.keyboardListener(\"portrait\",\"false\");"), loaded);
	}

	@Test
	public void resumeReplaysTheReaderButtonAsJavaScript() {
		App app = App.launch();
		// The shared GetSubsectionInfo holds what the reader left behind, and resume turns it into
		// JavaScript calls for the page.
		GetSubsectionInfo info = GetSubsectionInfo.createObject();
		info.buttonName = "toc";
		info.totalJsonCount = 3;
		info.fileName = "f1";
		info.itemContentId = "c2";
		info.bookID = "B1";
		info.filePath = "B1/ch1.pdf";
		info.parentContentId = "c1";
		info.rootCid = "r1";
		info.tocHighlightData = "[]";
		info.bookMarkPageNo = "2";
		info.recentFilePath = "file:///b/B1/ch1.kp#1";
		// With the toc button and quick TOC on, resume is expected to close the preview, go home
		// by the home button, and then ask for chapters.
		FileOpener.isQuickTOC = true;
		loaded.clear();
		app.controller.pause().resume();
		assertEquals(Arrays.asList(
				"javascript:meltezaUtil.setLocalStorage(\"3\",\"f1\",\"false\");",
				"javascript:bookMark.tocBookMarkHighlight(\"c2\",\"B1\",\"B1/ch1.kp\",\"c1\",\"r1\",'[]',\"2\");",
				"javascript:contentsTable.closePreview();",
				"javascript:meltezaToGo.gotoHomeFromPdfViewerByHomeBtn(\"file:///b/B1/ch1.kp#1\",\"B1\");",
				"javascript:bookMark.getChaptersOrSections(\"B1\",\"true\");"), loaded);

		FileOpener.isQuickTOC = false;
		info.buttonName = "close";
		info.cellId = "cell7";
		loaded.clear();
		// With the close button, a cell id and quick TOC off, resume is expected to send the
		// download call and go home by the back button.
		app.controller.pause().resume();
		assertEquals(Arrays.asList(
				"javascript:meltezaUtil.setLocalStorage(\"3\",\"f1\",\"false\");",
				"javascript:bookMark.tocBookMarkHighlight(\"c2\",\"B1\",\"B1/ch1.kp\",\"c1\",\"r1\",'[]',\"2\");",
				"javascript:downloadActivity.manageDownload(\"cell7\",\"native\");",
				"javascript:meltezaToGo.gotoHomeFromPdfViewerByBackBtn(\"B1\");"), loaded);

		// The button is now "dimview" and the cell id spent: no local storage, no download.
		loaded.clear();
		// A third resume with no changes shows what the previous resume left behind.
		app.controller.pause().resume();
		assertEquals(Arrays.asList(
				"javascript:bookMark.tocBookMarkHighlight(\"c2\",\"B1\",\"B1/ch1.kp\",\"c1\",\"r1\",'[]',\"2\");",
				"javascript:meltezaToGo.gotoHomeFromPdfViewerByBackBtn(\"B1\");"), loaded);

		info.buttonName = "pdf";
		loaded.clear();
		// The pdf button shows the loader and runs openRecentPreConditionCheck for B1, with no
		// highlight call.
		app.controller.pause().resume();
		assertEquals(Arrays.asList("javascript:meltezaUtil.showLoader(true);",
				"javascript:bookMark.openRecentPreConditionCheck(\"B1\");"), loaded);
	}

	@Test
	public void backKeyIsIgnoredAndTheBarsStayHidden() {
		App app = App.launch();
		// The back key leaves the activity running.
		app.activity.onBackPressed();
		assertFalse(app.activity.isFinishing());

		View decor = app.activity.getWindow().getDecorView();
		// Clearing the flags and then regaining window focus is expected to bring them back.
		decor.setSystemUiVisibility(0);
		app.activity.onWindowFocusChanged(true);
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility());

		decor.setSystemUiVisibility(0);
		// A system UI visibility change to 0 is also expected to restore the flags.
		decor.dispatchSystemUiVisibilityChanged(0);
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility());
	}
}
