package com.valronor.rnd.myknoveltogo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.melteza.databasehelper.BookMarkManagerHelper;
import com.melteza.databasehelper.CachedManagerHelper;
import com.melteza.databasehelper.DatabaseHelper;
import com.radaee.util.GetSubsectionInfo;
import com.valronor.fileopener.FileOpener;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host's part for tests and the start: launches the app as Android does, and talks to it
 * through Cordova's bridge as its page does.
 */
public final class App {
	public static final String PAGE = "file:///android_asset/www/view/index.html";

	/**
	 * Records every URL the web view is asked to load, JavaScript calls included, and tells the
	 * client that a page has started and finished loading, as a device's web view does.
	 */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		public static final List<String> loaded = new CopyOnWriteArrayList<String>();
		@RealObject
		private WebView webView;

		@Implementation
		protected void loadUrl(String url) {
			loaded.add(url);
			super.loadUrl(url);
			if (!url.startsWith("javascript:") && getWebViewClient() != null) {
				getWebViewClient().onPageStarted(webView, url, null);
				getWebViewClient().onPageFinished(webView, url);
			}
		}
	}

	public final ActivityController<? extends MeltezaToGo> controller;
	public final MeltezaToGo activity;
	private final CordovaBridge bridge;
	private final int secret;
	/** What exec's answers held and messages() has not handed out yet. */
	private String answered = "";

	private App() {
		// The manifest's launcher activity, as the home screen starts it.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		try {
			controller = Robolectric.buildActivity(
					Class.forName(launch.getComponent().getClassName()).asSubclass(MeltezaToGo.class), launch).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		activity = controller.get();
		bridge = ReflectionHelpers.getField(webView().getEngine(), "bridge");
		secret = Integer.parseInt(bridge.promptOnJsPrompt(PAGE, "", "gap_init:0"));
	}

	/** Clears the app's shared state and launches the app. */
	public static App launch() {
		reset();
		return new App();
	}

	/**
	 * Points the database helpers at the app's database folder, as a device gives
	 * /data/data/<package>/databases, and clears the app's shared state.
	 */
	public static void reset() {
		File databases = RuntimeEnvironment.getApplication().getDatabasePath(BookMarkManagerHelper.DATABASE_NAME).getParentFile();
		databases.mkdirs();
		DatabaseHelper.getInstance(null).closeDatabase();
		BookMarkManagerHelper.DATABASE_FILE_PATH = databases.getPath();
		CachedManagerHelper.DATABASE_FILE_PATH = databases.getPath();
		GetSubsectionInfo.objGetSubSection = null;
		FileOpener.isQuickTOC = false;
		RecordingWebView.loaded.clear();
	}

	public CordovaWebView webView() {
		return ReflectionHelpers.getField(activity, "appView");
	}

	/** Runs a plugin action as the page's cordova.exec does; returns what the bridge sends back at once. */
	public String exec(String service, String action, String callbackId, Object... args) throws Exception {
		String answer = bridge.jsExec(secret, service, action, callbackId, new JSONArray(args).toString());
		if (answer != null)
			answered += answer;
		return answer;
	}

	/** The plugin results that exec's answers held or the bridge holds for the page, each once, or null. */
	public String messages() throws Exception {
		String waiting = bridge.jsRetrieveJsMessages(secret, false);
		String all = answered + (waiting == null ? "" : waiting);
		answered = "";
		return all.isEmpty() ? null : all;
	}

	/** The reader's intent once FileOpener has started it. */
	public Intent startedReader() throws Exception {
		return await(() -> {
			ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
			return started == null ? null : started.intent;
		});
	}

	/** Polls the probe, running the main looper between tries, until it gives a value (10 s at most). */
	public static <T> T await(Callable<T> probe) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = probe.call();
			if (value != null)
				return value;
			Thread.sleep(20);
		}
		throw new AssertionError("nothing came within 10 s");
	}
}
