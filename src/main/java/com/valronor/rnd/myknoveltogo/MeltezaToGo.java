/*
 * Hosts the Cordova web view in immersive full-screen mode, loads the local index page and passes
 * native state to that page by running JavaScript through appView.loadUrl. onCreate hides the
 * system bars and re-hides them when they reappear, reports orientation and keyboard visibility on
 * each layout pass, and sends the shortcut broadcasts on the first launch only. onResume reads
 * buttonName and the other fields of the GetSubsectionInfo object set up in onCreate, calls a
 * different set of page functions for each value, then resets buttonName to "dimview" and clears
 * cellId. The Back key does nothing.
 */
package com.valronor.rnd.myknoveltogo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.valronor.fileopener.FileOpener;
import com.radaee.util.GetSubsectionInfo;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaActivity;

public class MeltezaToGo extends CordovaActivity{

	String viewOrientation;
	GetSubsectionInfo objGetSubSecInfo = null;
	Context mContext = this;
	boolean isAppInstalled = false;
	SharedPreferences appPreferences;
	private int currentApiVersion;
	View decorView;
	final int flags;
	private View mChildOfContent;
	private int usableHeightPrevious;
	private boolean isFromQuickTOCScreen;
    private FrameLayout.LayoutParams frameLayoutParams;

	public MeltezaToGo()	{
		// The flags are combined once here and reused by both visibility listeners and by
		// onWindowFocusChanged. IMMERSIVE_STICKY lets bars that are swiped in hide again on their
		// own.
		this.flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// init runs right after super.onCreate so that appView exists before the lines below use
		// it.
		super.init();
		
		//To get device build version
		currentApiVersion = Build.VERSION.SDK_INT;
		
		if ( currentApiVersion >= Build.VERSION_CODES.KITKAT )	{
			getWindow().getDecorView().setSystemUiVisibility( flags );

            // Re-hide the system bars whenever they become visible again
			decorView = getWindow().getDecorView();

            decorView.setOnSystemUiVisibilityChangeListener( new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange( int visibility )    {
                    // A cleared FULLSCREEN bit means the system bars are showing, so the full flag
                    // set is applied again to hide them.
                    if( ( visibility & View.SYSTEM_UI_FLAG_FULLSCREEN ) == 0 )  {
						decorView.setSystemUiVisibility( flags );
					}
                }
            } );
        }
		
		//set ToGo background color
		appView.getEngine().getView().setBackgroundColor( getResources().getColor( R.color.navigation_color ) );

		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH )	{
			appView.getEngine().getView().setLayerType(View.LAYER_TYPE_NONE,null);
		}

		objGetSubSecInfo = GetSubsectionInfo.createObject();
		// buttonName starts as "dimview", so the onResume that follows onCreate takes the dimview
		// branch unless the value changes in between.
		objGetSubSecInfo.buttonName = "dimview";
		super.loadUrl("file:///android_asset/www/view/index.html");


		// The first child of the content frame is the view the activity placed there. Its layout
		// listener fires on each layout pass, including when the soft keyboard opens or closes.
		mChildOfContent = ((FrameLayout) findViewById(android.R.id.content)).getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
				DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
				viewOrientation = (metrics.widthPixels > metrics.heightPixels) ? "landscape" : "portrait";
                Rect r = new Rect();
                mChildOfContent.getWindowVisibleDisplayFrame(r);
                int h = mChildOfContent.getRootView().getHeight();
                // The keyboard height is the root height minus the bottom of the visible frame.
                // With a 1920 px root and a visible bottom of 1100, it is 820 px, which is over
                // 288 (15%), so it counts as shown. With a bottom of 1920 it is 0 and counts as
                // hidden.
                int keyboardHeight = h - r.bottom;
				// the keyboard counts as shown when it covers more than 15% of the root view
				Boolean isKeyboardShow = false;
				if (keyboardHeight > h * 0.15) {
					isKeyboardShow = true;
				}

				Log.e( "isKeyboard", String.valueOf( isKeyboardShow ) );

				if( currentApiVersion >= Build.VERSION_CODES.KITKAT )	{
					// Both values are sent as quoted strings, for example
					// meltezaToGo.keyboardListener("portrait","true").
					appView.loadUrl( "javascript:meltezaToGo.keyboardListener(" + "\"" +  viewOrientation + "\"" + "," + "\"" + isKeyboardShow + "\"" + ");" );
				}
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();

		appPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The default of false applies only while the preference has never been written.
		isAppInstalled = appPreferences.getBoolean( "isAppInstalled", false );

		/**
		 * Remove the old shortcut and add the toGo shortcut, on the first launch only
		 */
		if( !isAppInstalled ) {
			removeShortcut();
			addShortcutIcon();
		}

		// The flag is written on every launch, so only a launch with no stored value sees false
		// and sends the shortcut broadcasts.
		SharedPreferences.Editor appPrefEdit = appPreferences.edit();
		appPrefEdit.putBoolean( "isAppInstalled", true );
		appPrefEdit.apply();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Re-apply the immersive flags when the window regains focus
		if( currentApiVersion >= Build.VERSION_CODES.KITKAT && hasFocus)
			{
				// Regaining focus, for example after a dialog closes, can leave the bars visible,
				// so the flags are applied again.
				getWindow().getDecorView().setSystemUiVisibility(flags);
			}

	}

	/**
	 * Add the ToGo shortcut to the home screen
	 */
	private void addShortcutIcon() {
        // The shortcut starts this activity with ACTION_MAIN when tapped.
        Intent shortcutIntent = new Intent( getApplicationContext(), MeltezaToGo.class );
        shortcutIntent.setAction( Intent.ACTION_MAIN );
        Intent addIntent = new Intent();
        addIntent.putExtra( Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra( Intent.EXTRA_SHORTCUT_NAME, "Melteza ToGo" );
        addIntent.putExtra( Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext( getApplicationContext(), R.drawable.togo_appicon ) );
        addIntent.setAction( "com.android.launcher.action.INSTALL_SHORTCUT" );
        // Both shortcut broadcasts go out on the first launch only; "duplicate" false asks the
        // launcher not to add a second copy.
        addIntent.putExtra( "duplicate", false );
        getApplicationContext().sendBroadcast(addIntent);
    }

	/**
	 * Remove the old shortcut from the home screen
	 */
	private void removeShortcut() {
        // This broadcast carries the same target intent as addShortcutIcon but the old name "My
        // Melteza", so it asks the launcher to remove the earlier icon before the new one is
        // added.
        Intent shortcutIntent = new Intent( getApplicationContext(), MeltezaToGo.class );
        shortcutIntent.setAction( Intent.ACTION_MAIN );
        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "My Melteza");
        addIntent.setAction( "com.android.launcher.action.UNINSTALL_SHORTCUT"  );
        getApplicationContext().sendBroadcast(addIntent);
    }
	
	@Override
	protected void onPause()	{
		super.onPause();
	}

	@Override
	protected void onResume()	{
		super.onResume();
		// Config.init runs on every resume, not only when the activity is created.
		Config.init( this );
		
		// onCreate sets decorView only on KitKat and later. On older versions the listener is
		// added here on the first resume, and later resumes skip this block.
		if( decorView == null ) {
			decorView = getWindow().getDecorView();
			decorView.setOnSystemUiVisibilityChangeListener( new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange( int visibility ) {
					if( ( visibility & View.SYSTEM_UI_FLAG_FULLSCREEN ) == 0 )  {
						decorView.setSystemUiVisibility( flags );
					}
				}
			} );
		}

		// The static FileOpener flag is read again on each resume. When it is true, the "toc" and
		// "close"/"dimview" branches also ask the page for chapters or sections.
		isFromQuickTOCScreen = FileOpener.isQuickTOC;
		Log.d( "isFromQuickTOCScreen", Boolean.toString( isFromQuickTOCScreen ) );

		// An empty buttonName skips every branch, including the clearing of cellId.
		if( objGetSubSecInfo.buttonName.length() != 0 ) {
			// "toc" is matched case-sensitively, while the other values are matched ignoring case.
			if( objGetSubSecInfo.buttonName.equals( "toc" ) ) {
				appView.loadUrl( "javascript:meltezaUtil.setLocalStorage(" + "\"" + objGetSubSecInfo.totalJsonCount + "\"," + "\"" + objGetSubSecInfo.fileName + "\"" + "," + "\"" + objGetSubSecInfo.allowUpload + "\"" + ");" );
				// The field itself is rewritten, so "x/book.pdf" becomes "x/book.kp" and later
				// resumes already see the ".kp" path.
				objGetSubSecInfo.filePath = objGetSubSecInfo.filePath.replace( ".pdf", ".kp" );
				// tocHighlightData is wrapped in single quotes, unlike the other arguments, which
				// use double quotes.
				appView.loadUrl( "javascript:bookMark.tocBookMarkHighlight(" + "\"" + objGetSubSecInfo.itemContentId + "\"" + "," + "\"" + objGetSubSecInfo.bookID + "\"" + "," + "\"" + objGetSubSecInfo.filePath + "\"" + "," + "\"" + objGetSubSecInfo.parentContentId + "\"" + "," + "\"" + objGetSubSecInfo.rootCid + "\"" + "," + "'" + objGetSubSecInfo.tocHighlightData + "'" + "," + "\"" + objGetSubSecInfo.bookMarkPageNo + "\"" + ");" );
				appView.loadUrl( "javascript:contentsTable.closePreview();" );
				appView.loadUrl( "javascript:meltezaToGo.gotoHomeFromPdfViewerByHomeBtn(" + "\"" + objGetSubSecInfo.recentFilePath + "\"" + "," +  "\"" + objGetSubSecInfo.bookID + "\"" + ");" );
				// After the reset, a resume with no new value runs the dimview branch again.
				objGetSubSecInfo.buttonName = "dimview";
				objGetSubSecInfo.isHome = false;
				if ( isFromQuickTOCScreen == true ) {
					appView.loadUrl( "javascript:bookMark.getChaptersOrSections(" + "\"" + objGetSubSecInfo.bookID + "\"" + ",\"true\");" );
				}
			}
			else if( objGetSubSecInfo.buttonName.equalsIgnoreCase( "close" ) || objGetSubSecInfo.buttonName.equalsIgnoreCase( "dimview" ) ) {
				// Only "close" refreshes local storage; "dimview" goes straight to the bookmark
				// highlight.
				if( objGetSubSecInfo.buttonName.equalsIgnoreCase( "close" ) )	{
					appView.loadUrl( "javascript:meltezaUtil.setLocalStorage(" + "\"" + objGetSubSecInfo.totalJsonCount + "\"," + "\"" + objGetSubSecInfo.fileName + "\"" + "," + "\"" + objGetSubSecInfo.allowUpload + "\"" + ");" );
				}

				objGetSubSecInfo.filePath = objGetSubSecInfo.filePath.replace( ".pdf", ".kp" );
				appView.loadUrl( "javascript:bookMark.tocBookMarkHighlight(" + "\"" + objGetSubSecInfo.itemContentId + "\"" + "," + "\"" + objGetSubSecInfo.bookID + "\"" + "," + "\"" + objGetSubSecInfo.filePath + "\"" + "," + "\"" + objGetSubSecInfo.parentContentId + "\"" + "," + "\"" + objGetSubSecInfo.rootCid + "\"" + "," + "'" + objGetSubSecInfo.tocHighlightData + "'" + "," + "\"" + objGetSubSecInfo.bookMarkPageNo + "\"" + ");" );

				// A cellId of one character or less starts no download.
				if( objGetSubSecInfo.cellId.length() > 1 )	{
					appView.loadUrl( "javascript:downloadActivity.manageDownload(\"" + objGetSubSecInfo.cellId + "\",\"native\");" );
				}

				appView.loadUrl( "javascript:meltezaToGo.gotoHomeFromPdfViewerByBackBtn("+ "\"" + objGetSubSecInfo.bookID + "\"" + ");" );
				objGetSubSecInfo.buttonName = "dimview";
				objGetSubSecInfo.isHome = false;
				if ( isFromQuickTOCScreen == true ) {
					appView.loadUrl( "javascript:bookMark.getChaptersOrSections(" + "\"" + objGetSubSecInfo.bookID + "\"" + ",\"true\");" );
				}
			}
			else if( objGetSubSecInfo.buttonName.equalsIgnoreCase( "pdf" ) ) {
				// The "pdf" branch shows the loader and runs the open-recent check without
				// touching filePath.
				appView.loadUrl( "javascript:meltezaUtil.showLoader(true);" );
				appView.loadUrl( "javascript:bookMark.openRecentPreConditionCheck(" + "\"" + objGetSubSecInfo.bookID + "\"" + ");" );
				objGetSubSecInfo.isHome = false;
				objGetSubSecInfo.buttonName = "dimview";
			}
			// cellId is cleared after every non-empty buttonName, so a download request is sent at
			// most once per value set.
			objGetSubSecInfo.cellId = "";
		}
	}
	

	/**
	 * The override neither calls super nor does anything else, so the Back key has no effect here.
	 */
	@Override
	public void onBackPressed()
	{
		
	}
	
}
