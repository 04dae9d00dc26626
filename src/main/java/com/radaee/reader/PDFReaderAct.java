/*
 * Opens one PDF file named by the intent's data URI (a path plus an optional "#page" fragment) and
 * shows it in a reader view with page thumbnails, a top bar with text search, and previous and
 * next section buttons. onCreate finds the views, wires the listeners and calls InitView. InitView
 * works out the file and page from the intent and SharedPreferences, opens the Document, loads the
 * per-file log rows from the bookmark database into tocRows, and jumps to the page. Each page
 * change comes back through OnPageChanged, which matches the page against tocRows, throttles and
 * appends a JSON usage-log entry, and saves the current page and content id to preferences.
 * Section navigation rewrites the intent's data and extras and runs InitView again; the
 * "MethodName" and "SectionNavigate" preference keys carry state between these steps.
 */
package com.radaee.reader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valronor.fileopener.FileOpener;
import com.valronor.rnd.myknoveltogo.R;
import com.melteza.databasehelper.BookMarkManager;
import com.melteza.databasehelper.BookMarkManagerHelper;
import com.melteza.databasehelper.CachedManager;
import com.radaee.pdf.BMP;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.util.GetSubsectionInfo;
import com.radaee.util.PDFFileStream;
import com.radaee.util.PDFGridItem;
import com.radaee.util.PDFGridView;
import com.radaee.util.PDFThumbView;
import com.radaee.view.PDFVFinder;
import com.radaee.view.PDFVPage;
import com.radaee.view.PDFView;
import com.radaee.view.PDFViewThumb;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity receives reader, thumbnail and grid callbacks through the interfaces below. Most of
 * its state lives in fields that InitView, OnPageChanged and the section navigation methods read
 * and overwrite in turn, so the order in which these run matters.
 */
@SuppressWarnings("deprecation")
public class PDFReaderAct extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener, PDFReader.PDFReaderListener,
		PDFViewThumb.PDFThumbListener {
	/**
	 * Grid of files rooted at "/mnt". Its item clicks reach onItemClick, which opens the chosen
	 * document into m_doc.
	 */
	private PDFGridView m_vFiles = null;
	private PDFReader m_reader = null;
	private PDFThumbView m_thumb = null;

	private PDFView m_view = null;

	private PDFVFinder m_finder = null;
	/**
	 * Replaced by a new instance on each InitView, after the old one is closed. releaseResources
	 * closes whichever instance is current.
	 */
	private Document m_doc = new Document();
	private PDFFileStream m_fstream;

	private ImageButton btn_prev_sec;

	private ImageButton btn_next_sec;

	private ImageButton btn_addBookmark;

	private ImageButton btn_close;
	private ImageButton btn_next;
	private ImageButton btn_prev;
	private EditText txt_find;
	private LinearLayout barTop;
	private ImageButton btn_cleartext;
	private RelativeLayout m_layout;
	/**
	 * Toggled by the annotation mode methods. Ink, rect and oval disable the search controls while
	 * it is true, and onCancel, onAct, onRemove and the note dialog set it back to false.
	 */
	private boolean m_set = false;
	/**
	 * Set by OnAnnotClicked together with m_annot_vpage; onEdit reads both to fill and save the
	 * note dialog.
	 */
	private Page.Annotation m_annot;
	private PDFVPage m_annot_vpage;

	/**
	 * DrawRect with a zero-size rectangle is called on it whenever the search is cleared.
	 */
	protected BMP m_draw_bmp;
	private String itsSearchText = null;

	private String BookID = null;
	private String fileName = null;
	/**
	 * Last term passed to PDFFindStart. When the typed term equals it, the find methods continue
	 * that search instead of starting a new one; section navigation sets it to "".
	 */
	private String str_find;
	/**
	 * Set from the display rotation in onCreate: rotations 0 and 180 give "PORTRAIT", 90 and 270
	 * give "LANDSCAPE".
	 */
	private String deviceOrientation;
	private String searchContent;
	/**
	 * True while the thumbnails, top bar and page label are hidden; flipped by OnNothingClicked.
	 */
	boolean barsHidden=false;
	/**
	 * Set to true when a log file reaches intervalSection entries and is closed; InitView resets
	 * it to false. It is copied into the GetSubsectionInfo object on close, back and TOC.
	 */
	public boolean setUploadFlag = false;
	/**
	 * open() returns the controller to use, so each caller reassigns the field before querying and
	 * closes it afterwards.
	 */
	CachedManager controller =new CachedManager ();
	BookMarkManager bookmarkController = new BookMarkManager();
	/**
	 * Static, so it holds the application context from the most recent onCreate and is null before
	 * any.
	 */
	public static Context contextOfApplication;
    /**
     * Content id being read. It comes from the intent or saved state, is replaced from preferences
     * on a resume ("R" page), and is set by section navigation.
     */
    public String aContentId;
    BookMarkManagerHelper bmHelper;
    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    public String filepath;
    /**
     * Holds a zero-based page index for PDFGotoPage in InitView and OnPageClicked, but
     * OnPageChanged overwrites it with the one-based page number while scanning tocRows.
     */
    int bookMarkPageNo;
    String bookMarkContentId;
    /**
     * JSON rows from the bookmark database with CID, MIN, RPK and PCID keys. OnPageChanged matches
     * pages against them, and loadFullToc may later replace them with the full list.
     */
    JSONArray tocRows = null;
    String sectionNavContentId;
    String sectionNavFilePath;
    String sectionNavPcid;
    /**
     * Page number string passed to the section queries. InitView sets it to the opened page, and
     * section navigation and OnPageChanged replace it with the page part of a query result.
     */
    public String minPageNumber;
    /**
     * The min and max CID values come from "@"-separated strings whose second part is a file path
     * and third part a page number. They are saved in the instance state and decide whether each
     * section button is dimmed.
     */
    public String minCIDPageNo;
    public String minCIDFilePath;
    public String maxCIDPageNo;
    public String maxCIDFilePath;
    public String pdfFileName;
    Runnable mRunnable;
    /**
     * Name part of the current usage-log file, first from the intent. After a file is closed it
     * becomes the closing timestamp in seconds.
     */
    public String logFileName;
    /**
     * Entries written to the current log file. It starts from the intent's "jsonCount" extra and
     * is reset to 0 when a file is closed.
     */
    public int jsonCount;
    public String count;
    RelativeLayout barToast;
    TextView errorMessage;
    TextView pageNumLabel;
    Toast toast;
    Intent idIntent; 
    Boolean isInternetPresent =false;
	/**
	 * On rotation the search field keeps its text; onEditing re-applies the edit-mode button
	 * layout when the field is not empty.
	 */
	public void onConfigurationChanged(Configuration newConfig){
	    super.onConfigurationChanged(newConfig);
	    searchContent = txt_find.getText().toString();
	    if (!searchContent.isEmpty()){
	        onEditing();
	    }
	}
	
	@SuppressLint("InlinedApi")
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// Global.Init runs before any BMP, PDFView or Document work in this method.
		Global.Init(this);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = preferences.edit();

		contextOfApplication = getApplicationContext();
		m_draw_bmp = new BMP();

		m_view = new PDFView(this);

		// Kept so that later handlers can read the "aCellId" extra; the intent must carry extras,
		// since getExtras() is dereferenced without a check.
		idIntent = getIntent();
		m_layout = (RelativeLayout) LayoutInflater.from(PDFReaderAct.this)
				.inflate(R.layout.reader, null);
		m_reader = (PDFReader) m_layout.findViewById(R.id.view);
		m_thumb = (PDFThumbView) m_layout.findViewById(R.id.thumbs);
		// The makeText result is kept in toast; nothing else in this method shows it.
		toast = Toast.makeText(PDFReaderAct.this, "", Toast.LENGTH_SHORT);
		bmHelper = new BookMarkManagerHelper(this);

		Display display = getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();

		// Only the rotation matters here, so a device held upside down still counts as portrait.
		// LANDSCAPE makes onCreate hide the bars through OnNothingClicked below.
		switch (rotation) {
		case Surface.ROTATION_0:
			deviceOrientation = "PORTRAIT";
			break;
		case Surface.ROTATION_90:
			deviceOrientation = "LANDSCAPE";
			break;

		case Surface.ROTATION_180:
			deviceOrientation = "PORTRAIT";
			break;

		case Surface.ROTATION_270:
			deviceOrientation = "LANDSCAPE";
			break;
		default:
			deviceOrientation = "PORTRAIT";
			break;
		}
		m_vFiles = new PDFGridView(this, null);
		m_vFiles.PDFSetRootPath("/mnt");
		m_vFiles.setOnItemClickListener(this);
		m_reader.setOnClickListener(this);
		setContentView(m_layout);
		// Both extras come from the starting intent. count must be present, because
		// equalsIgnoreCase is called on it directly.
		logFileName=getIntent().getStringExtra("fileName");
		count =getIntent().getStringExtra("jsonCount");
		
		// aContentId comes from the intent, else from the saved state, if there is one.
		if(getIntent().getStringExtra("aContentId") == null){
		aContentId = icicle == null ? null : icicle.getString("aContentId");
		}else{
		aContentId = getIntent().getStringExtra("aContentId");
		}
		sectionNavContentId = aContentId;	
		// In a fresh instance these fields are still null here, so each condition reduces to
		// whether there is saved state to restore from.
		if((minCIDPageNo == null || minCIDPageNo.equals("")) && icicle != null){
			minCIDPageNo = icicle.getString("minCIDPageNo");
		}
		if((minCIDFilePath == null || minCIDFilePath.equals("")) && icicle != null){
			minCIDFilePath = icicle.getString("minCIDFilePath");
		}
		if((maxCIDPageNo == null || maxCIDPageNo.equals("")) && icicle != null){
			maxCIDPageNo = icicle.getString("maxCIDPageNo");
		}
		if((maxCIDFilePath == null || maxCIDFilePath.equals("")) && icicle != null){
			maxCIDFilePath = icicle.getString("maxCIDFilePath");
		}
        // The literal string "null" is treated as zero entries.
        if (count.equalsIgnoreCase("null")){
			count = "0";
		}
		
        // When count is not a number, for example "abc", the exception is swallowed and jsonCount
        // keeps its default of 0.
        try{
        	jsonCount =  Integer.valueOf(count);
        }catch(Exception e){        	
        }
        
        
		barTop = (LinearLayout) m_layout.findViewById(R.id.barTop);
		barToast = (RelativeLayout) m_layout.findViewById(R.id.toast_error_messages);
		errorMessage = (TextView)m_layout.findViewById(R.id.toastTextview_top);		
		pageNumLabel  = (TextView)m_layout.findViewById(R.id.pageNumLabel);
		
		LinearLayout bar_find = (LinearLayout) barTop
				.findViewById(R.id.bar_search);

		ImageButton btn_toc = (ImageButton) barTop.findViewById(R.id.ibToc);
		 btn_close = (ImageButton) barTop.findViewById(R.id.btn_close);

		 btn_cleartext = (ImageButton) bar_find.findViewById(R.id.txt_clear);
		 btn_cleartext.setBackgroundResource(0);
		 btn_cleartext.setImageResource(R.drawable.ic_menu_search);
		 btn_cleartext.setVisibility(View.VISIBLE);

		txt_find = (EditText) bar_find.findViewById(R.id.txt_find);
		
		// The keyboard is hidden on start and the window's soft input mode is set to hidden so
		// that the search field does not raise it.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(txt_find.getWindowToken(), 0);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// The listener runs only after onCreate returns, so btn_next and btn_prev, found further
		// down, are already set when it fires.
		txt_find.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Terms of three characters or fewer after trimming are rejected: "abc" disables
				// the arrows and shows the message, while "abcd" enables them and searches on the
				// IME search action.
				String str_find = v.getText().toString().trim();
				if (str_find.length() <=3){					
					btn_next.setAlpha(0.3f);
					btn_prev.setAlpha(0.3f);	
					btn_next.setClickable(false);
					btn_prev.setClickable(false);
					m_reader.resetSearch();
					OnSearchResultFound("Invalid Search Query");

				}else{					
					btn_next.setAlpha(1.0f);
					btn_prev.setAlpha(1.0f);	
					btn_next.setClickable(true);
					btn_prev.setClickable(true);
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						onFindNext();
					}
				}

				
				return false;
			}
		});
		// Keeps the bar in step with the field's text. On phones, an empty field shows the section
		// buttons and a non-empty one shows the search arrows instead, and the clear button
		// switches between the search and clear icons.
		txt_find.addTextChangedListener (new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Emptying the field drops the current search and its count and clears the drawn
				// selection rectangle.
				if (s.length() == 0) { 
					m_reader.resetSearch();
					m_reader.searchCount = 0;
					m_draw_bmp.DrawRect(Global.selColor, 0, 0, 0, 0, 0);
					if (!getResources().getBoolean(R.bool.isTablet)){
						btn_prev_sec.setVisibility(View.VISIBLE);
						btn_next_sec.setVisibility(View.VISIBLE);
						btn_prev.setVisibility(View.GONE);
						btn_next.setVisibility(View.GONE);
					}
				}
				if (s.length() > 0) {
					btn_cleartext.setBackgroundResource(0);
					btn_cleartext.setImageResource(R.drawable.clear);
					btn_cleartext.setVisibility(View.VISIBLE);
					txt_find.setCursorVisible(true);
					if (!getResources().getBoolean(R.bool.isTablet)){
						btn_prev_sec.setVisibility(View.GONE);
						btn_next_sec.setVisibility(View.GONE);
						btn_prev.setVisibility(View.VISIBLE);
						btn_next.setVisibility(View.VISIBLE);
					}
				} else {
					btn_cleartext.setBackgroundResource(0);
					btn_cleartext.setImageResource(R.drawable.ic_menu_search);
					btn_cleartext.setVisibility(View.VISIBLE);

				}
				
				// Arrows are enabled only for more than three characters after trimming, the same
				// rule the editor action listener uses.
				if (s.toString().trim().length() > 3){
					btn_next.setAlpha(1.0f);
					btn_prev.setAlpha(1.0f);	
					btn_next.setClickable(true);
					btn_prev.setClickable(true);
				}else{
					btn_next.setAlpha(0.3f);
					btn_prev.setAlpha(0.3f);	
					btn_next.setClickable(false);
					btn_prev.setClickable(false);
				}
				
			}

			@Override			
			public void afterTextChanged(Editable s) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
				
			}
			
		});
		 btn_prev = (ImageButton) barTop.findViewById(R.id.btn_prev);
		 btn_next = (ImageButton) barTop.findViewById(R.id.btn_next);
		 
		 
		 // Phones show the search arrows only while text is typed; tablets keep them visible along
		 // with the section buttons.
		 if (!getResources().getBoolean(R.bool.isTablet)){
				btn_prev.setVisibility(View.GONE);
				btn_next.setVisibility(View.GONE);
			}

		 btn_prev_sec = (ImageButton) barTop.findViewById(R.id.btn_prev_sec);

		btn_next_sec = (ImageButton) barTop.findViewById(R.id.btn_next_sec);
		// Looks up the same view as before, so btn_cleartext is unchanged.
		btn_cleartext = (ImageButton) bar_find.findViewById(R.id.txt_clear);
		barTop.setOnClickListener(this);
		btn_toc.setOnClickListener(this);
		 txt_find.setOnClickListener(this);
		 btn_close.setOnClickListener(this);
		btn_cleartext.setOnClickListener(this);
		btn_prev.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_prev_sec.setOnClickListener(this);
		btn_next_sec.setOnClickListener(this);
		
        // In landscape the bars start hidden.
        if ("LANDSCAPE".equals(deviceOrientation)) {
    		OnNothingClicked();
        } 
		InitView();		
		
		
}
	/**
	 * Does nothing when the view's layout params are not margin params; otherwise sets all four
	 * margins and asks for a new layout.
	 */
	private void setMargins (View v, int l, int t, int r, int b) {
	    if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
	        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
	        p.setMargins(l, t, r, b);
	        v.requestLayout();
	    }
	}
	/**
	 * Saves the content id and the min and max CID values; onCreate and onRestoreInstanceState
	 * read them back under the same keys.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
		  savedInstanceState.putString("aContentId", aContentId);
		  savedInstanceState.putString("minCIDPageNo", minCIDPageNo);
		  savedInstanceState.putString("minCIDFilePath", minCIDFilePath);
		  savedInstanceState.putString("maxCIDPageNo", maxCIDPageNo);
		  savedInstanceState.putString("maxCIDFilePath", maxCIDFilePath);
		          
		  super.onSaveInstanceState(savedInstanceState);
		}
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		aContentId = savedInstanceState.getString("aContentId");
		minCIDPageNo = savedInstanceState.getString("minCIDPageNo");
		minCIDFilePath = savedInstanceState.getString("minCIDFilePath");
		maxCIDPageNo = savedInstanceState.getString("maxCIDPageNo");
		maxCIDFilePath = savedInstanceState.getString("maxCIDFilePath");
	}
	public static Context getContextOfApplication() {
		  return contextOfApplication;
		}

	
	/**
	 * Returns true as soon as any network reported by getAllNetworkInfo is in the CONNECTED state;
	 * with no manager or no network list it returns false.
	 */
	public boolean isConnectingToInternet(){
        ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
              if (connectivity != null) 
              {
                  NetworkInfo[] info = connectivity.getAllNetworkInfo();
                  if (info != null) 
                      for (int i = 0; i < info.length; i++) 
                          if (info[i].getState() == NetworkInfo.State.CONNECTED)
                          {
                              return true;
                          }
  
              }
              return false;
    }
	/**
	 * On phones a non-empty search field swaps the section buttons for the search arrows. The
	 * field is made focusable in touch mode in every case.
	 */
	public void onEditing(){
		txt_find.setCursorVisible(true);
		  boolean isTablet = getResources().getBoolean(R.bool.isTablet);
		if(txt_find.getText().length()!=0&&!isTablet)
		{
			btn_prev_sec.setVisibility(View.GONE);
			btn_next_sec.setVisibility(View.GONE);
			btn_prev.setVisibility(View.VISIBLE);
			btn_next.setVisibility(View.VISIBLE);
		}
        txt_find.setFocusableInTouchMode(true);
	}
	protected void onResume() {
		Log.d("onResume", "onResume");		
		 super.onResume(); 
		}
	
	protected void onStop() {
		Log.d("onStop", "onStop");
		super.onStop();
	}
	protected void onStart() {
		Log.d("onStart", "onStart");
		super.onStart();
	}

	/**
	 * Closes the file grid, the thumbnail view, the reader and the current document, then both
	 * database controllers. The grid and thumbnail fields are set to null after closing, the
	 * reader field is not.
	 */
	private void releaseResources() {
		if (m_vFiles != null) {
			m_vFiles.close();
			m_vFiles = null;
		}
		if (m_thumb != null) {
			m_thumb.thumbClose();
			m_thumb = null;
		}
		if (m_reader != null) {
			m_reader.PDFClose();
		}
		if (m_doc != null)
			m_doc.Close();
		
		str_find = null;
		bookmarkController.close();		
		controller.close();
		
		
	}

	@Override
	protected void onDestroy() {
		releaseResources();
		// Global.RemoveTmp runs after the document and views are closed, then the platform
		// teardown.
		Global.RemoveTmp();
		super.onDestroy();
	}

	/**
	 * Shows a password dialog that cannot be dismissed by back. OK closes m_doc and reopens the
	 * item with the typed password; a wrong password shows a new dialog through the recursive
	 * call. Cancel only dismisses, leaving m_doc closed.
	 */
	private void InputPassword(final PDFGridItem gitem) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(
				PDFReaderAct.this).inflate(R.layout.dlg_pswd, null);
		final EditText tpassword = (EditText) layout.findViewById(R.id.txt_password);
		AlertDialog.Builder builder = new AlertDialog.Builder(PDFReaderAct.this);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String pswd = tpassword.getText().toString();

				m_doc.Close();
				int err = gitem.open_doc(m_doc, pswd);
				// -1 asks for the password again, 0 means the document is open
				switch (err) {
				case -3:
					finish();
					break;
				case -2:
					finish();
					break;
				case -1:
					InputPassword(gitem);
					break;
				case 0:
					InitView();
					break;
				default:
					finish();
					break;
				}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setTitle("Input Password");
		builder.setCancelable(false);
		builder.setView(layout);
		builder.create().show();
	}
	/**
	 * Answers every external font request with no font: the size slot is set to 0 and the path is
	 * null.
	 */
	private class MyFontDelegate implements Document.PDFFontDelegate {
		@Override
		public String GetExtFont(String collection, String font_name, int flags,
                                 int[] cb_size) {
			cb_size[0] = 0;
			return null;
		}
	}

	/**
	 * Works out the file and the page from the intent URI and preferences, opens the document,
	 * loads log rows, jumps to the page and sets the section buttons. Section navigation rewrites
	 * the intent and calls it again, so it must cope with being run several times on one activity.
	 */
	private void InitView() {
		 Log.e("time2", String.valueOf(new Date().getTime()));

		String uri = getIntent().getData().toString();
		
		setUploadFlag=false;
		
		String[] uriArray = uri.replace("file://", "").split("#");
		
		int pagenumber = 1;
		GetSubsectionInfo getInfo = GetSubsectionInfo.createObject();
    	getInfo.recentFilePath = uri;
    	getInfo.buttonName = "pdf";

		
		 if (uriArray.length == 2){
			 minPageNumber =uriArray[1];
		 }
		
		
		int fileNameStart = uriArray[0].split("/").length;
		BookID = uriArray[0].split("/")[fileNameStart - 2];
		fileName = uriArray[0].split("/")[fileNameStart - 1];
		filepath = uriArray[0];
		// "$" in the fragment becomes "-", so a fragment such as "R" or "R$x" has "R" as its first
		// part, which selects the resume branch.
		String pageNumber = (uriArray.length == 1) ? "1" : uriArray[1].replace("$", "-");		
		String[] pageNumberArray = pageNumber.split("-");
		String enteredMethod = preferences.getString("MethodName", "");
         // Resume branch. The per-book recent file, for example "BOOK/ch3.kp", is split at its
         // first dot. With filepath "/d/BOOK/ch1.kp", the part "BOOK/ch1" is replaced by
         // "BOOK/ch3", giving "/d/BOOK/ch3.kp". replaceAll treats splitString as a regular
         // expression.
         if(pageNumberArray[0].equals("R")){
        	String recentFile= preferences.getString(BookID+"recentPdfFileName", "")	;
        	String[] recentfileSplit = recentFile.split("\\.");
        	String[] fileNameSplit = fileName.split("\\.");
        	String splitString = BookID +"/"+fileNameSplit[0]; 
        	if (((fileNameSplit.length==2) || (fileNameSplit.length>2)) && ((fileNameSplit[1].equals("kp")) || ( fileNameSplit[1].equals("pdf")))){
        		filepath =  filepath.replaceAll(splitString, recentfileSplit[0]);
        	}else{
        		filepath=filepath +recentfileSplit[0]+".kp";
        	}
        	
        	
        	// fileName becomes the last segment of the recent file name, "ch3.kp" in the example
        	// above.
        	fileName=recentFile.substring(recentFile.lastIndexOf("/") + 1);
        	String recentPageNumber= preferences.getString(BookID+"recentpageno", "")	;
        	// An empty stored page gives 0 here, and parseInt throws on any non-numeric value.
        	recentPageNumber = ((recentPageNumber==null) || (recentPageNumber=="")) ? "0" : recentPageNumber;
    		pagenumber = Integer.parseInt(recentPageNumber);	
    		if ("PageChange".equals(enteredMethod) || "fileOpen".equals(enteredMethod) ){
    			editor.putString("pageNoOrient", preferences.getString("recentpageno", ""));
    			editor.commit();
    		}
		}else{
			// Without a fragment the page is 1; a fragment that is not a number makes parseInt
			// throw.
			pagenumber = (uriArray.length == 1) ? 1 : Integer
					.parseInt(uriArray[1]);
			if ("PageChange".equals(enteredMethod) || "fileOpen".equals(enteredMethod) ){
				editor.putString("pageNoOrient", preferences.getString("recentpageno", ""));
    			editor.commit();
    		}
		}  
		
       // After a page change OnPageChanged stores MethodName "PageChange", so a later InitView
       // reopens at the last viewed page rather than the URI's page.
       if(preferences.getString("MethodName", "").equals("PageChange")){
    	   pagenumber = Integer.parseInt(preferences.getString("recentpageno", ""));
       }
       // For "fileOpen" the book's min and max CID strings are loaded from the bookmark database
       // and split on "@": part 1 is the file path and part 2 is the page.
       if("fileOpen".equals(enteredMethod)){
		  try{
				bookmarkController = bookmarkController.open();
			} catch(Exception ex){
				ex.printStackTrace();
			}
		  			  
		  String min = bookmarkController.getMinCID(BookID);
			if(min != null && !min.equals("")){
			 String [] minsplit=min.split("@");
				minCIDFilePath = minsplit[1];
				minCIDPageNo = minsplit[2];
			}
			String max = bookmarkController.getMaxCID(BookID);
			if(max != null && !max.equals("")){

		    String [] maxsplit=max.split("@");
				maxCIDFilePath = maxsplit[1];
				maxCIDPageNo = maxsplit[2];
			}
       }
		// SectionNavigate is "true" only when this run was entered through gotoPrevSection or
		// gotoNextSection. MethodName is then reset to "Init" so that the next run does not repeat
		// this run's choice.
		if("SectionNavigation".equals(enteredMethod)){
			editor.putString("SectionNavigate", "true");
		}else{
			editor.putString("SectionNavigate", "false");
		}
		editor.commit();
		editor.putString("MethodName", "Init");
		editor.commit();
		    		
		// A section jump comes back here, so the document shown so far is closed first.
		m_doc.Close();
		m_doc = new Document();
		m_fstream = new PDFFileStream();


		int err;

	
			// The document opens with an empty password; any non-zero result shows the error
			// dialog, which finishes the activity.
			err = m_doc.Open(filepath, "");

		if (err != 0) {
			throwInvalidFileError();
			return;
		}
		 File file = new File(filepath);
         byte[] bytes = new byte[(int) file.length()];
         try{
         FileInputStream in;
         in = new FileInputStream(file);
         in.read(bytes);
         in.close();
         }catch(Exception ex){
        	 ex.printStackTrace();
         }
         // Database keys use the ".pdf" name. "ch1.kp" becomes "BOOK/ch1.pdf".
         String pdfName = fileName.replace(".kp",".pdf");	
		 String file_name= BookID + "/" + pdfName;
		 pdfFileName=file_name;	 	
		try{
			bookmarkController = bookmarkController.open();
		} catch(Exception ex){
			ex.printStackTrace();
		}				
		setContentView(m_layout);

		

		// On resume the content id and file name come from preferences. An empty stored name falls
		// back to pdfName with ".pdf" turned back into ".kp".
		if(pageNumberArray[0].equals("R")){
		 	aContentId = preferences.getString("recentContentId","");
		 	sectionNavContentId = aContentId;
		 	pdfFileName= preferences.getString(BookID+"recentPdfFileName", "");
		 	if ((pdfFileName.equals("")) || (pdfFileName.equals(null))){
                Log.d("url",uri);
        		pdfFileName=pdfName;
        		pdfFileName=pdfFileName.replace(".pdf", ".kp");
		 	}
		}
		
		
		// tocRows is reloaded only outside section navigation; during a section jump the rows from
		// the previous load stay in place.
		if(!preferences.getString("SectionNavigate", "").equals("true")){
			
			String jsonLog = null; 
			// With no content id, the query uses the "bookMarkContentId" preference that
			// OnPageChanged saves.
			if (aContentId==null || aContentId.equals("")) {
				String bookmarkcontentid = preferences.getString("bookMarkContentId", "");
				jsonLog = bookmarkController.getLogDetailByLimit(
						BookID + "/" + pdfName,
						bookmarkcontentid);
			} else {
				jsonLog = bookmarkController
						.getLogDetailByLimit(
								BookID + "/" + pdfName,
								aContentId);
			}
		  	
			try {
							
				// jsonLen records how many rows the limited query returned; loadFullToc checks it.
				tocRows = new JSONArray(jsonLog);
				jsonLen = tocRows.length();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}	
		}		
		// minPageNumber is replaced with the page actually opened, whatever the URI fragment held.
		minPageNumber = Integer.toString(pagenumber);
		
		// The previous-section button is dimmed when the first CID lies in this file, and enabled
		// on page 1 of any other file. The delayed enableDisableNavigationButton call below sets
		// it again after 500 ms.
		if(minCIDPageNo != null && !minCIDPageNo.equals("") && minCIDFilePath != null && !minCIDFilePath.equals("")){
			if(minCIDFilePath.contentEquals(pdfFileName)){		
			
				btn_prev_sec.setAlpha(0.3f);
				btn_prev_sec.setClickable(false);
				}
			else if((pagenumber ==1) && (!minCIDFilePath.contentEquals(pdfFileName))){
				btn_prev_sec.setAlpha(1.0f);
				btn_prev_sec.setClickable(true);
				}
		}
		if(maxCIDPageNo != null && !maxCIDPageNo.equals("") && maxCIDFilePath != null && !maxCIDFilePath.equals("")){
			if(maxCIDFilePath.contentEquals(pdfFileName)){				
				btn_next_sec.setAlpha(0.3f);
				btn_next_sec.setClickable(false);
				}
			else if((m_doc.GetPageCount() == (pagenumber+1)) && (!maxCIDFilePath.contentEquals(pdfFileName))){
				btn_next_sec.setAlpha(1.0f);
				btn_next_sec.setClickable(true);
			}

		}
		bookMarkContentId = idIntent.getExtras().getString("aCellId");
		// PDFGotoPage takes a zero-based index, so page 12 becomes index 11.
		m_reader.PDFOpen(m_doc, false, PDFReaderAct.this);
		bookMarkPageNo = pagenumber - 1;
		m_reader.PDFGotoPage(bookMarkPageNo);
		loadFullToc();
		
		// For the first page, OnPageChanged(0) is called directly here so that the page-change
		// bookkeeping runs for it.
		if (pagenumber == 1) {
			try {
				OnPageChanged(0);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		m_thumb.thumbOpen(m_reader.PDFGetDoc(), PDFReaderAct.this, false);

		setContentView(m_layout);
		// For 500 ms after opening, SectionNavigate stays as set above. During that window the
		// section buttons do nothing and OnPageChanged skips its content-id queries. The runnable
		// then settles the buttons and clears the flag.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
		  @Override
		  public void run() {
				enableDisableNavigationButton();
				editor.putString("SectionNavigate", "false");
				editor.commit();	
		  }
		}, 500);
	
		controller.close();
	}
	/**
	 * Unlike InitView, this enables each section button whenever the min or max CID file differs
	 * from the current one, whatever the page. Quick TOC mode dims both buttons last, overriding
	 * the checks before it.
	 */
	public void enableDisableNavigationButton(){
		if(minCIDPageNo != null && !minCIDPageNo.equals("") && minCIDFilePath != null && !minCIDFilePath.equals("") ){
			if(minCIDFilePath.contentEquals(pdfFileName)){
				btn_prev_sec.setAlpha(0.3f);
				btn_prev_sec.setClickable(false);
				}
			else {
				btn_prev_sec.setAlpha(1.0f);
				btn_prev_sec.setClickable(true);
				}
		}
		if(maxCIDPageNo != null && !maxCIDPageNo.equals("") && maxCIDFilePath != null && !maxCIDFilePath.equals("")){
			if(maxCIDFilePath.contentEquals(pdfFileName) ){
				btn_next_sec.setAlpha(0.3f);
				btn_next_sec.setClickable(false);
				}		
			else {
				btn_next_sec.setAlpha(1.0f);
				btn_next_sec.setClickable(true);
			}

		}
		if(FileOpener.isQuickTOC){	
			btn_prev_sec.setAlpha(0.3f);
			btn_prev_sec.setClickable(false);
			btn_next_sec.setAlpha(0.3f);
			btn_next_sec.setClickable(false);
		}

	}
	/**
	 * The dialog cannot be cancelled; OK dismisses it and finishes the activity.
	 */
	private void throwInvalidFileError() {
        new AlertDialog.Builder(PDFReaderAct.this)
		.setTitle("Error")
		.setCancelable(false)
		.setMessage("Document,Can't open")
		.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						finish();
					}
				}).create().show();
	
	}

	/**
	 * Handles clicks on the file grid only. A directory opens in place; a file is opened into
	 * m_doc. 0 and -10 lead to InitView, -1 to the password dialog, and every other result
	 * finishes the activity.
	 */
	public void onItemClick(AdapterView<?> adapt, View view, int pos,
			long id) {
		if (adapt == m_vFiles) {
			PDFGridItem gitem = (PDFGridItem) view;
			if (gitem.is_dir()) {
				m_vFiles.PDFGotoSubdir(gitem.get_name());
			} else {
				m_doc.Close();
				int err = gitem.open_doc(m_doc, null);
				if (err == -3) {
					finish();
				} else if (err == 0) {
					InitView();
				} else if (err == -1) {
					InputPassword(gitem);
				} else if (err == -10) {
					InitView();
				} else {
					finish();
				}
			}
		}
	}

	/**
	 * Each call flips m_set and asks the reader to toggle selection mode.
	 */
	private void onSelect() {
		m_set = !m_set;
		m_reader.PDFSetSelect();
	}

	/**
	 * Ink, rect and oval follow one pattern: the mode method gets 0 when m_set turns true and 1
	 * when it turns false. The search arrows and field are disabled while the mode is on.
	 */
	private void onInk() {
		m_set = !m_set;
		if (m_set)
			m_reader.PDFSetInk(0);
		else
			m_reader.PDFSetInk(1);
		btn_prev.setEnabled(!m_set);
		btn_next.setEnabled(!m_set);

		txt_find.setEnabled(!m_set);
	}

	private void onRect() {
		m_set = !m_set;
		if (m_set)
			m_reader.PDFSetRect(0);
		else
			m_reader.PDFSetRect(1);
		btn_prev.setEnabled(!m_set);
		btn_next.setEnabled(!m_set);
		txt_find.setEnabled(!m_set);
	}

	private void onOval() {
		m_set = !m_set;
		if (m_set)
			m_reader.PDFSetEllipse(0);
		else
			m_reader.PDFSetEllipse(1);
		btn_prev.setEnabled(!m_set);
		btn_next.setEnabled(!m_set);
		txt_find.setEnabled(!m_set);
	}

	/**
	 * Note, line and stamp modes flip m_set but leave the search controls enabled.
	 */
	private void onNote() {
		m_reader.PDFSetNote();
		m_set = !m_set;
	}

	private void onLine() {
		m_set = !m_set;
		if (m_set)
			m_reader.PDFSetLine(0);
		else
			m_reader.PDFSetLine(1);
	}

	private void onStamp() {
		m_set = !m_set;
		if (m_set)
			m_reader.PDFSetStamp(0);
		else
			m_reader.PDFSetStamp(1);
	}

	/**
	 * Cancels the reader's current mode and restores the controls that the modes disable.
	 */
	private void onCancel() {
		m_reader.PDFCancel();
		m_set = false;
		btn_prev.setEnabled(true);
		btn_next.setEnabled(true);
		txt_find.setEnabled(true);
	}

	/**
	 * Reads the asset "stopwords.json" as a JSON array of strings. A word matches only if it
	 * equals an entry exactly, case included, after double quotes are removed from the entry:
	 * "the" matches an entry "the", but "The" does not. An IOException leaves the result false.
	 */
	private boolean detectStopWord(String searchString) {
        boolean matchFound= false;
        InputStream is;
        try {
        	AssetManager assetManager = getAssets();
        	is = assetManager.open("stopwords.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");
			JSONArray stopwordsList = null;
			try {
				stopwordsList = new JSONArray(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			for(int i =0;i<stopwordsList.length();i++ ){
				try {

					String stopword = (String) stopwordsList.get(i);
					
					stopword = stopword.replace("\"", "");
					if (stopword.equals(searchString)){
						matchFound =true;
					}
										
				} catch (JSONException e) {
					e.printStackTrace();
					}
			}			
        }catch (IOException ex){
        	ex.printStackTrace();
        }
        
        return matchFound;
    }
		

	/**
	 * Searches backwards. The same term as last time continues with PDFFind(-1). A new term of
	 * more than three characters that is not a stop word starts a fresh search forwards with
	 * PDFFind(1), resetting the count when it differs from the last term. Anything else that is
	 * not empty shows the invalid message and disables the arrows.
	 */
	private void onFindPrev() {
		View v = this.getCurrentFocus();
		if (v != null) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}

		// The field gets the trimmed text with quotes kept, while the search uses it without
		// quotes. For the field text "gear" in quotes (6 characters), the search term is "gear"
		// and the cursor is placed at 4.
		String str_find_s = txt_find.getText().toString().trim();
		txt_find.setText(str_find_s);
		str_find_s = str_find_s.replace("\"","");
		txt_find.setSelection(str_find_s.length());
		txt_find.setCursorVisible(false);
		// The term is saved under "searchname" before any validation, so rejected terms are stored
		// too.
		editor.putString("searchname", str_find_s);
		editor.commit();
		boolean stopword =detectStopWord(str_find_s);
		if (str_find != null && (stopword ==false) && str_find_s != null && str_find_s.compareTo(str_find) == 0) {
			m_reader.firstSearch = false;
			m_reader.PDFFind(-1,m_reader);
		} else  if (str_find_s != null && (str_find_s.length() > 3) && (stopword ==false)){
			if (str_find != null && str_find_s.compareTo(str_find) != 0) {
				m_reader.searchCount = 0;
			}
			m_reader.firstSearch = true;
			m_reader.PDFFindStart(str_find_s, false, false,m_reader);
			m_reader.PDFFind(1,m_reader);
			str_find = str_find_s;

		} else if (txt_find.length() > 0) {
			m_reader.firstSearch = false;
			m_reader.resetSearch();
			OnSearchResultFound("Invalid Search Query");
				disableSearchButton();
		}
		
	}

	/**
	 * Mirrors onFindPrev, but a repeated term continues forwards with PDFFind(1).
	 */
	private void onFindNext() {
		View v = this.getCurrentFocus();
		if (v!=null){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		String str_find_s = txt_find.getText().toString().trim();
		txt_find.setText(str_find_s);
		str_find_s = str_find_s.replace("\"","");
		txt_find.setSelection(str_find_s.length());
        txt_find.setCursorVisible(false);
		editor.putString("searchname", str_find_s);
		editor.commit();
		boolean stopword =detectStopWord(str_find_s);
		if (str_find != null && (stopword ==false) && str_find_s != null && str_find_s.compareTo(str_find) == 0) {
			m_reader.firstSearch = false;
			m_reader.PDFFind(1,m_reader);
		} else if (str_find_s != null && (str_find_s.length() > 3) && (stopword ==false)) {
			if (str_find != null && str_find_s.compareTo(str_find) != 0) {
				m_reader.searchCount = 0;
			}
			m_reader.firstSearch = true;
			m_reader.PDFFindStart(str_find_s, false, false,m_reader);
			m_reader.PDFFind(1,m_reader);
			str_find = str_find_s;
		} else if (txt_find.length() > 0) {
			m_reader.firstSearch = false;
			m_reader.resetSearch();
			OnSearchResultFound("Invalid Search Query");
				disableSearchButton();

		}
	}
	
	/**
	 * Shows the message bar and posts a runnable that hides it 5000 ms later. Each call posts its
	 * own runnable, so the bar disappears 5 seconds after the earliest pending call.
	 */
	public void OnSearchResultFound(String ErrorMessage){
		barToast.setVisibility(View.VISIBLE);
		errorMessage.setText(ErrorMessage);
		barToast.postDelayed(new Runnable() {
			  @Override
			  public void run() {
				  barToast.setVisibility(View.GONE);
			
			  }
			}, 5000);	
		
	}
	
	public void disableSearchButton(){
		btn_next.setAlpha(0.3f);
		btn_prev.setAlpha(0.3f);	
		btn_next.setClickable(false);
		btn_prev.setClickable(false);
	}

	/**
	 * A tap on the reader view only hides the message bar.
	 */
	private void onSingleTap() {		
		hideErrorMessage();

	}

	/**
	 * Does nothing unless OnAnnotClicked has stored a page. OK writes the subject and text into
	 * the stored annotation; both buttons end the annotation and restore the search controls.
	 */
	private void onEdit() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(
				PDFReaderAct.this).inflate(R.layout.dlg_note, null);
		final EditText subj, content;
		subj = (EditText) layout.findViewById(R.id.txt_subj);
		content = (EditText) layout.findViewById(R.id.txt_content);
		Page page = m_annot_vpage != null ? m_annot_vpage.GetPage() : null;
		if (page != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(PDFReaderAct.this);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String sjv = subj.getText().toString();
							String cnv = content.getText().toString();
							m_annot.SetPopupSubject(sjv);
							m_annot.SetPopupText(cnv);
							dialog.dismiss();
							m_reader.PDFEndAnnot();
							m_set = false;
							btn_prev.setEnabled(true);
							btn_next.setEnabled(true);
							txt_find.setEnabled(true);
						}
					});
			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							m_reader.PDFEndAnnot();
							m_set = false;
							btn_prev.setEnabled(true);
							btn_next.setEnabled(true);
							txt_find.setEnabled(true);
						}
					});
			builder.setTitle("Note Content");
			builder.setCancelable(false);
			builder.setView(layout);
			subj.setText(m_annot.GetPopupSubject());
			content.setText(m_annot.GetPopupText());
			builder.create().show();
		}
	}

	/**
	 * onAct and onRemove perform or remove the reader's current annotation and restore the search
	 * controls.
	 */
	private void onAct() {
		m_reader.PDFPerformAnnot();
		m_set = false;
		btn_prev.setEnabled(true);
		btn_next.setEnabled(true);
		txt_find.setEnabled(true);
	}

	private void onRemove() {
		m_reader.PDFRemoveAnnot();
		m_set = false;
		btn_prev.setEnabled(true);
		btn_next.setEnabled(true);
		txt_find.setEnabled(true);
	}

	/**
	 * Dispatches on the clicked view's id.
	 */
	public void onClick(View v) {
		 
		if (v.getId() == R.id.view) {
			onSingleTap();
		} 
		else if (v.getId() == R.id.barTop) {
			hideErrorMessage();
		}  
		else if (v.getId() == R.id.btn_prev) {
			onFindPrev();
		} else if (v.getId() == R.id.btn_next) {
			onFindNext();
		}
		else if (v.getId() == R.id.btn_prev_sec) {
			gotoPrevSection();
		} else if (v.getId() == R.id.btn_next_sec) {
			gotoNextSection();
		} else if (v.getId() == R.id.txt_find) {
			onEditing();
		} else if (v.getId() == R.id.btn_close) {
	           hideErrorMessage();
	           GetSubsectionInfo getInfo = GetSubsectionInfo.createObject();
	           getInfo.cellId = idIntent.getExtras().getString("aCellId");
	           getInfo.buttonName = "close";
	           getInfo.totalJsonCount = jsonCount;
	           getInfo.fileName = logFileName;
	           getInfo.allowUpload = setUploadFlag;
			   editor.putString("clickedbutton","close");
				editor.putString("MethodName", "backPressed");
				editor.commit();
			finish();
	        overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
		} else if (v.getId() == R.id.txt_clear) {
			hideErrorMessage();
			txt_find.setText("");
			if (!getResources().getBoolean(R.bool.isTablet)){
				 btn_prev.setVisibility(View.GONE);	
				 btn_next.setVisibility(View.GONE);
				 btn_prev_sec.setVisibility(View.VISIBLE);
				 btn_next_sec.setVisibility(View.VISIBLE);
			}
			m_reader.searchCount = 0;
			m_reader.resetSearch();
			m_draw_bmp.DrawRect(Global.selColor, 0, 0, 0, 0,0);
			txt_find.setCursorVisible(true);
		}			
		else if (v.getId() == R.id.ibToc) {
			hideErrorMessage();

			GetSubsectionInfo getInfo = GetSubsectionInfo.createObject();
			String cellId = idIntent.getExtras().getString("aCellId");
			getInfo.buttonName = "toc";
			getInfo.totalJsonCount = jsonCount;
			getInfo.fileName = logFileName;
			getInfo.allowUpload = setUploadFlag;
			getInfo.cellId = cellId;
			
			editor.putString("clickedbutton","toc");
			editor.commit();
			finish();
			 overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
		}
	}
	/**
	 * The button is dimmed first so that repeated taps cannot start a second jump. While
	 * SectionNavigate is "true", during the 500 ms after InitView, it only re-enables the button.
	 */
	private void gotoPrevSection(){	
		barToast.setVisibility(View.GONE);
		btn_prev_sec.setAlpha(0.3f);
		btn_prev_sec.setClickable(false);
		
		View v = this.getCurrentFocus();
		if (v != null){
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);	
		}
		
		if(!preferences.getString("SectionNavigate", "").equals("true")){
			hideErrorMessage();
			
			txt_find.setText("");
			str_find = "";
			m_reader.searchCount = 0;
			m_reader.resetSearch();
			m_draw_bmp.DrawRect(Global.selColor, 0, 0, 0, 0, 0);
			txt_find.setCursorVisible(true);			
			// These values make the InitView called below mark the run as section navigation and
			// keep tocRows.
			editor.putString("MethodName", "SectionNavigation");
			editor.putString("SectionNavigate", "true");
			editor.commit();
			try{
				bookmarkController = bookmarkController.open();
			} catch(Exception ex){
				ex.printStackTrace();
			}	
			 pdfFileName = pdfFileName.replace(".kp",".pdf");	
				
			// The result is "@"-separated: content id, "BOOK/file.pdf", page and parent id. An
			// empty or null result means there is no earlier section, and the button stays dimmed.
			String previousChapterDetail = bookmarkController.getPreviousSectionDetail(sectionNavContentId, BookID, pdfFileName,minPageNumber);			
			if(previousChapterDetail != null && !previousChapterDetail.equals("")){
				String [] split = previousChapterDetail.split("@");
				sectionNavContentId = split[0];
				sectionNavFilePath = split[1];
				pdfFileName= split[1];
				String[] fileNameSplit = split[1].split("/");
				// Example: filepath "/d/BOOK/ch1.kp" and file part "BOOK/ch0.pdf" give FileName
				// "ch0.kp", filePathname "/d/BOOK/" and filePath "/d/BOOK/ch0.kp". The file part
				// must contain a "/".
				String[] fileNameSecSplit = fileNameSplit[1].split("\\.");
				if (fileNameSecSplit[fileNameSecSplit.length-1].equals("pdf")){
	    			fileNameSplit[1] = fileNameSplit[1].replace(".pdf",".kp");
	    		}
				String FileName=fileNameSplit[1];
				
				String[] parts = filepath.split("/");
				String filePathname = filepath.substring(0,  filepath.indexOf(parts[parts.length-1]));
				String filePath = filePathname + FileName;
				
				String pageNumber = split[2];
					minPageNumber = split[2];
				sectionNavPcid = split[3];
				
				aContentId = sectionNavContentId;
				fileName = FileName;
				filepath = filePath;
				getIntent().putExtra("fileName", FileName);
				getIntent().putExtra("aContentId", sectionNavContentId);
				Uri newPath= Uri.parse("file://"+filePath+"#"+pageNumber);				
				getIntent().setData(newPath);
				
				InitView();
				
			}else{
				btn_prev_sec.setAlpha(0.3f);
				btn_prev_sec.setClickable(false);
			}
				
			
		}else{
			btn_prev_sec.setAlpha(1.0f);
			btn_prev_sec.setClickable(true);
		}
		
		
	}
	/**
	 * Same steps as gotoPrevSection, using getNextSectionDetail and the next-section button.
	 */
	private void gotoNextSection(){
		barToast.setVisibility(View.GONE);
		btn_next_sec.setAlpha(0.3f);
		btn_next_sec.setClickable(false);
		
		View v = this.getCurrentFocus();
		if (v!=null){
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		
		if(!preferences.getString("SectionNavigate", "").equals("true")){
			hideErrorMessage();
			
			txt_find.setText("");
			str_find = "";
			m_reader.searchCount = 0;
			m_reader.resetSearch();
			m_draw_bmp.DrawRect(Global.selColor, 0, 0, 0, 0, 0);
			
			
			editor.putString("MethodName", "SectionNavigation");
			editor.putString("SectionNavigate", "true");
			editor.commit();
			try{
				bookmarkController = bookmarkController.open();
			} catch(Exception ex){
				ex.printStackTrace();
			}
			 pdfFileName = pdfFileName.replace(".kp",".pdf");		
				
			String nextChapterDetail = bookmarkController.getNextSectionDetail(sectionNavContentId, BookID, pdfFileName,minPageNumber);			
			if(nextChapterDetail != null && !nextChapterDetail.equals("") ){
				String [] split = nextChapterDetail.split("@");
				sectionNavContentId = split[0];
				sectionNavFilePath = split[1];
				pdfFileName= split[1];
				String[] fileNameSplit = split[1].split("/");
				
				String[] fileNameSecSplit = fileNameSplit[1].split("\\.");
				if (fileNameSecSplit[fileNameSecSplit.length-1].equals("pdf")){
	    			fileNameSplit[1] = fileNameSplit[1].replace(".pdf",".kp");
	    		}
				String FileName=fileNameSplit[1];
				String[] parts = filepath.split("/");
				String filePathname = filepath.substring(0,  filepath.indexOf(parts[parts.length-1]));
				String filePath = filePathname + FileName;
				String pageNumber = split[2];
				minPageNumber = split[2];
				sectionNavPcid = split[3];
				aContentId = sectionNavContentId;				
				fileName = FileName;
				filepath = filePath;
				getIntent().putExtra("fileName",  FileName);
				getIntent().putExtra("aContentId", sectionNavContentId);
				Uri newPath= Uri.parse("file://"+filePath+"#"+pageNumber);				
				getIntent().setData(newPath);
				InitView();

			}else{
				btn_next_sec.setAlpha(0.3f);
				btn_next_sec.setClickable(false);}
				
		}else{
			btn_next_sec.setAlpha(1.0f);
			btn_next_sec.setClickable(true);
		}
	}

	  /**
	   * Like the close button, but it also clears tocRows and leaves MethodName unchanged.
	   */
	  @Override
	  public void onBackPressed() 
	  {	
		   hideErrorMessage();
           GetSubsectionInfo getInfo = GetSubsectionInfo.createObject();
           getInfo.cellId = idIntent.getExtras().getString("aCellId");
           getInfo.buttonName = "close";
           getInfo.totalJsonCount = jsonCount;
           getInfo.fileName = logFileName;
           getInfo.allowUpload = setUploadFlag;
		  editor.putString("clickedbutton","close");
		  tocRows = null;
		  editor.commit();
		  finish();
	     overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	  }

	/**
	 * A thumbnail click passes a zero-based index, which goes straight to PDFGotoPage.
	 */
	public void OnPageClicked(int index) {
		this.bookMarkPageNo = index;
		System.out.println("****************************************************");
		System.out.println(index);
		System.out.println("****************************************************");
		m_reader.PDFGotoPage(bookMarkPageNo);
	}

	/**
	 * Toggles the bars: barsHidden true means thumbnails, top bar and page label are hidden. When they
	 * are shown again, phones get the section buttons back, and a term of more than three
	 * characters brings the arrows back through onEditing.
	 */
	@Override
	public void OnNothingClicked() {
		
		if(!barsHidden){
			barsHidden=true;
			m_thumb.setVisibility(View.INVISIBLE);
			barTop.setVisibility(View.INVISIBLE);
			pageNumLabel.setVisibility(View.INVISIBLE);
			// Hiding the bars also hides the keyboard.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(txt_find.getWindowToken(), 0);
		}
		else{
			barsHidden=false;
			txt_find.setCursorVisible(false);
			if (!getResources().getBoolean(R.bool.isTablet)){
				btn_prev_sec.setVisibility(View.VISIBLE);
				btn_next_sec.setVisibility(View.VISIBLE);
				btn_prev.setVisibility(View.GONE);
				btn_next.setVisibility(View.GONE);
			}
			m_thumb.setVisibility(View.VISIBLE);
			barTop.setVisibility(View.VISIBLE);
			pageNumLabel.setVisibility(View.VISIBLE);
		}
		String tvFindWord = txt_find.getText().toString().trim();
		if (tvFindWord.length() > 3){	
			onEditing();
		}
	
	}

	/**
	 * Formats the current time as GMT text and parses it back in the local zone. At UTC+2 with
	 * local time 14:00, the text reads 12:00 and the result is a Date two hours before now.
	 * Seconds are kept and milliseconds are dropped.
	 */
	public Date getUtcDate() throws ParseException
	{
	    final SimpleDateFormat gmtFormat = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
	    gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

	    String format= gmtFormat.format(new Date());
	    final SimpleDateFormat localFormat = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");

	    Date updated= localFormat.parse(format);
	    
	    return updated;
	}
	/**
	 * Runs on every page change with a zero-based index. It tidies the log folders, finds the
	 * content id for the page in tocRows, and throttles and appends a log entry. It then saves
	 * resume state and refreshes section data and the page label.
	 */
	@Override
	public void OnPageChanged(int index) throws IOException {
		
		
		String did = getIntent().getStringExtra("deviceId");
 		String rootCID = getIntent().getStringExtra("rcid");
 		String userId = getIntent().getStringExtra("userId");
 		String OID = getIntent().getStringExtra("orgId");
 		String sid = getIntent().getStringExtra("sid");
 		String logkey = getIntent().getStringExtra("logKey");
 		
		// These extras must be present and numeric; logInterval is in minutes, so "5" gives 300
		// seconds.
		int intervalSeconds= Integer.parseInt(getIntent().getStringExtra("logInterval")) * 60;
		int intervalSection = Integer.parseInt(getIntent().getStringExtra("logSection"));

		long timeStamp;
		Date date= new Date();
		// The GMT text from toGMTString is parsed back to get seconds since the epoch; if parsing
		// fails, the current time in seconds is used directly.
		String strDate = date.toGMTString();
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss z");
		Date startDate = null;
		try {
			startDate = dateFormat.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(startDate!=null){ 
			timeStamp=startDate.getTime()/1000;
		}else{
			timeStamp=date.getTime()/1000;
		}

		String contentId;
		String parentContentId = null;
		String rpk = null;

        // Log folders live under the app files directory plus "/files/", in a per-user folder with
        // a "2.0.0" subfolder.
        String filesPath =getFilesDir().getAbsolutePath();    
	    filesPath = filesPath +"/files/";
	    String Folder_pathNew="com.valronor.rnd.myknoveltogo/logs/"+userId+"/2.0.0";
	    String userLogsPath="/com.valronor.rnd.myknoveltogo/logs/"+userId;
	    String[] names= new File( filesPath+userLogsPath).list();
	    Log.d("names", String.valueOf(names));
        File newdir = new File(filesPath+Folder_pathNew);
		// Tries to rename each entry listed under the user's log folder to the versioned folder,
		// ignoring failures.
		if(names!=null){
	    for(int i=0;i<names.length;i++){
	    String Folder_moveCurrentraw=filesPath+userLogsPath+names[i];
	    String Folder_moveCurrent= filesPath+Folder_moveCurrentraw;

			     File dir = new File(Folder_moveCurrent);
		     try {
		        if (dir.exists()) {
		      boolean success = dir.renameTo(newdir);
		      System.out.println(success);
		      }
		  } catch (Exception ex) {
		  }
	    }
		}
		// Both branches call mkdirs, so the versioned folder exists before any entry is written.
		try {
        File dir = new File(newdir.toString());
        if (dir.exists()) {
          dir.mkdirs();

          }else {
          dir.mkdirs();
      }
  } catch (Exception ex) {
  }

		// move the log files of every version folder into the current log folder
		try {
			String logsPath = filesPath+"/com.valronor.rnd.myknoveltogo/logs/";
			File logsDir = new File(logsPath);
			if (logsDir.isDirectory()) {
				String[] userDirs = logsDir.list();
				if (logsDir.list().length > 0) {
					for (int i = 0; i < userDirs.length; i++) {
						String userDirName = userDirs[i];
						// Entries that are not directories are skipped at both levels.
						if (!new File(logsPath + userDirName).isDirectory()) {
							continue;
						}
						String userDirPath = logsPath + userDirName + "/";
						File userDir = new File(userDirPath);
						if (!userDir.isDirectory()) {
							continue;
						}
						String[] versionDirs = userDir.list();
						if (userDir.list().length > 0) {
							for (int j = 0; j < versionDirs.length; j++) {
								File versionDir = new File(userDirPath + versionDirs[j]);
								String[] logFiles = versionDir.list();
								if (versionDir.list().length > 0) {
									for (int k = 0; k < logFiles.length; k++) {
										String logFileNameOld = logFiles[k];
										String oldPath = versionDir + "/" + logFileNameOld;
										File oldFile = new File(oldPath);
										File movedFile = new File(filesPath + Folder_pathNew + "/" + logFileNameOld);
										String movedPath = filesPath + Folder_pathNew + "/" + logFileNameOld;
										try {
											// A file already at its target path is left alone, and
											// a failed rename is ignored.
											if (oldFile.exists() && !oldPath.equals(movedPath)) {
												boolean success = oldFile.renameTo(movedFile);
												System.out.println(success);
											}
										} catch (Exception ex) {
										}
									}
								} else if (!userDirName.equals(userId) && versionDir.list().length == 0) {
									versionDir.delete();
								}
							}
						} else if (!userDirName.equals(userId) && userDir.list().length == 0) {
							userDir.delete();
						}
					}
				}
			}
		} catch (Exception ex) {
		}
	
		// A second pass deletes empty version folders, and empty user folders, of other users; the
		// current user's folders are kept.
		try {
			// if this path is a directory
			File path = new File(filesPath+"/com.valronor.rnd.myknoveltogo/logs/");
			if( path.isDirectory( ) ) {
				 // get a list of all the files in the directory
	            String[] pathfiles = path.list( );
	            File pathfile = new File(filesPath+"/com.valronor.rnd.myknoveltogo/logs/");
	            if(pathfile.list().length > 0) {
	              for(int i=0; i<pathfiles.length; i++) {
	                String eventfiles = pathfiles[i];
	                File eventfile = new File(filesPath+"/com.valronor.rnd.myknoveltogo/logs/"+eventfiles + "/");	            
	                if ( eventfile.isDirectory( ) ){	                	
	                	String[] files = eventfile.list();
	                	if (eventfile.list().length > 0) {	
	                		 for(int j=0; j<files.length; j++) {
	                			String versiondirectory = files[j];
	                			File versiondirfile = new File(filesPath+"/com.valronor.rnd.myknoveltogo/logs/"+eventfiles + "/"+versiondirectory);	                			
	                			if (versiondirfile.list().length <= 0) {
	                				if (!(eventfiles.equals(userId)) && ( versiondirfile.list().length == 0) ){														
	                					versiondirfile.delete();										
		                			}
	                			}
	                		 }
	                	}else{
	                		if (!(eventfiles.equals(userId)) && ( eventfile.list().length == 0) ){	
								eventfile.delete();										
							}
	                	}
	                }
	              }
	          }
	           
	          
			        }
	    } catch(Exception ex) {
	   	 }
     
		String pageNo = "";
		Boolean isPresent = false;
		String CID = null;

		// tocRows carry CID, MIN (a 1-based page number), RPK and PCID. For the current page,
		// the last row whose MIN equals it wins. A row whose CID equals aContentId wins at once
		// and ends the loop.
		if (tocRows != null && !tocRows.equals("")) {
			for (int k = 0; k < tocRows.length(); k++) {
				JSONObject jObj = new JSONObject();
				try {
					if (tocRows != null && !tocRows.equals("")) {
						jObj = tocRows.getJSONObject(k);
						contentId = jObj.getString("CID");
						// bookMarkPageNo is one-based here. With page 7 and rows MIN 3 (A) and MIN
						// 7 (B), B matches and becomes CID. With rows MIN 3 and MIN 5 only,
						// bookMarkContentId ends as the last row's id, CID stays null and nothing
						// is logged.
						bookMarkPageNo = index + 1;
						if (bookMarkPageNo == jObj.getInt("MIN")) {
							bookMarkContentId = contentId;
							if(aContentId != null && aContentId.equals(contentId)){						
									CID = aContentId;
									// Removing the extra means a later onCreate on this intent
									// falls back to the saved state for aContentId.
									getIntent().removeExtra("aContentId");
									rpk = jObj.getString("RPK");
									parentContentId = jObj.getString("PCID");
									isPresent = true;
									break;
							}
							else{
								CID = jObj.getString("CID");
								rpk = jObj.getString("RPK");
								parentContentId = jObj.getString("PCID");
								isPresent = true;
							}
						} else if (bookMarkPageNo > jObj.getInt("MIN")) {
							bookMarkPageNo = index + 1;
							bookMarkContentId = contentId;
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
		boolean sameMin = false;
		// Per-content throttle: the last logged time for CID is cached under "Time_"+CID. A
		// missing value (0), or one older than intervalSeconds, stores the new time and
		// allows the entry. Anything newer sets sameMin and skips the entry without moving the
		// stored time, so the window counts from the last logged visit.
		if(CID != null){
		String min =  "Time_" + CID;    
	    int timestamp = (int) timeStamp;
	    try{
	    	controller = controller.open();
		} catch(Exception ex){
			ex.printStackTrace();
		}
	    int savedtime = 0;
	    
	    if(min != null){
            savedtime = controller.findTimeByCid(min);
	    }	    
		
	    controller.close();
		// Example with intervalSeconds 300 and a stored time of 1000: now 1200 gives 200, which
		// sets sameMin and skips the entry; now 1400 gives 400, which stores 1400 and logs.
		if(savedtime == 0){
			try{
				controller = controller.open();
			} catch(Exception ex){
				ex.printStackTrace();
			}
			controller.saveCachedTime(min,timestamp);
			controller.close();
		sameMin = false;	
		}else if(timestamp - savedtime > intervalSeconds){
			try{
				controller = controller.open();
			} catch(Exception ex){
				ex.printStackTrace();
			}
			controller.updateCachedTime(min,timestamp);	
			controller.close();
			sameMin = false;
		}else if(timestamp - savedtime <= intervalSeconds){
			sameMin = true;
		}
		}
		
		Log.e("Write",isPresent.toString());
		// Only a page whose number matched a MIN in tocRows is logged, and only when the throttle
		// above left sameMin false.
		if (isPresent){
			// One JSON object per entry: device id, timestamp seconds, version "2.0.0", CID, root
			// content id, file type "PDF", user id, organisation id, sid, log key and RPK, all as
			// string values.
			String s="{\"DID\":"+"\""+did+"\""+","+"\"TS\":"+"\""+timeStamp+"\""+","+"\"V\":"+"\"2.0.0\""+","+"\"CID\":"+"\""+CID+"\""+","+"\"RCID\":"+"\""+rootCID+"\""+","+"\"FT\":"+"\""+"PDF"+"\""+","+"\"PK\":"+"\""+userId+"\""+","+"\"OID\":"+"\""+OID+"\""+","+"\"SID\":"+"\""+sid+"\""+","+"\"LID\":"+"\""+logkey+"\""+","+"\"RPK\":"+"\""+rpk+"\""+"}";
			String logFileSubPath = "/com.valronor.rnd.myknoveltogo/logs/"+userId+"/2.0.0/MeltezaLog37"+logFileName+".txt";
		    String logFilePath = filesPath + logFileSubPath;
		    File logFile = new File(logFilePath);
	        // The size is read before anything is written, so 0 means the file is new or empty and
	        // gets the start marker.
	        long logsize = logFile.length();	   	        
	        if(sameMin==false){
	        	// Entries are written with a leading comma and newline, so a file reads: start
	        	// marker, ",", entry, ",", entry, and so on.
	        	if(jsonCount==0){//Log file is created newly	
	        		File file = new File(logFilePath);
	          		file.createNewFile();
	          		FileWriter fileWritter = new FileWriter(logFilePath,true);
	                
	          		BufferedWriter bufferWritter = new BufferedWriter(fileWritter);	        		
	        		if(logsize == 0){
	        		bufferWritter.write("{\"MELTEZA_USAGE_LOG_START\":"+"\"TRUE\""+"}");
	        		}
	        		bufferWritter.write(",");
	        		bufferWritter.newLine();
	        		bufferWritter.write(s);	        	
	                bufferWritter.close();        
	        		jsonCount++;
	        	
	        		
	        	}else if(jsonCount==intervalSection){
	        		File file = new File(logFilePath);
	            	file.createNewFile();
	            	FileWriter fileWritter = new FileWriter(logFilePath,true);
	                BufferedWriter bufferWritter = new BufferedWriter(fileWritter);
	                jsonCount++;
	                bufferWritter.write(",");
	                bufferWritter.newLine();
	            	bufferWritter.write(s);   
	            	bufferWritter.write("\n"+"{\"KNOVEL_USAGE_LOG_END\":\"TRUE\"}");
	            	
	            	
	            // The file is renamed while the writer is still open; on Android's Linux file
	            // system the open descriptor follows the rename, so close flushes into the renamed
	            // file.
	            File oldLogFile=new File(filesPath+"/com.valronor.rnd.myknoveltogo/logs/"+userId+"/2.0.0/MeltezaLog37"+logFileName+".txt");
	    	    // Worked number: timeStamp 1500000000 gives closedLogStamp "1000000000", so the renamed
	    	    // file ends in C1000000000.txt.
	    	    String closedLogStamp = Long.toString((2 * timeStamp) / 3);
	            File newLogFile=new File(filesPath+"/com.valronor.rnd.myknoveltogo/logs/"+userId+"/2.0.0/MeltezaLog37C"+closedLogStamp+".txt");
	            try {
	            	oldLogFile.renameTo(newLogFile);
	            } catch (Exception ex) {
	            }
	            	bufferWritter.close();
	            	
	            	
	            	// The next entry goes to a new file named after this timestamp, and the upload
	            	// flag stays true until InitView resets it.
	            	setUploadFlag=true;
	            	
	            	logFileName=Long.toString(timeStamp);
	            	 
	            	 GetSubsectionInfo getInfo = GetSubsectionInfo.createObject();
	                 getInfo.cellId = idIntent.getExtras().getString("aCellId");
	                 getInfo.buttonName = "log";
	                 getInfo.totalJsonCount = jsonCount;
	                 getInfo.fileName = closedLogStamp;
	                 getInfo.allowUpload = setUploadFlag;

	                 jsonCount=0;
	        	}else{	        		
		        	File file = new File(logFilePath);
	            	file.createNewFile();
	            	FileWriter fileWritter = new FileWriter(logFilePath,true);
	                BufferedWriter bufferWritter = new BufferedWriter(fileWritter);
	                if(logsize == 0){
	                	
	                	bufferWritter.write("{\"MELTEZA_USAGE_LOG_START\":"+"\"TRUE\""+"}");
	                	jsonCount = 0;
	                }
	                bufferWritter.write(",");
	                bufferWritter.newLine();
	            	bufferWritter.write(s);
	            	jsonCount++;
	            	bufferWritter.close();
	        		
	        		
	        	}
	        }	        	 	       
	    	
		}
		// Same section-button rules as InitView, using the new page; quick TOC mode stops either
		// button from being enabled here.
		if (minCIDPageNo != null && !minCIDPageNo.equals("")&& minCIDFilePath != null && !minCIDFilePath.equals("")){
			if(minCIDFilePath.contentEquals(pdfFileName)){	
			
				btn_prev_sec.setAlpha(0.3f);
				btn_prev_sec.setClickable(false);
				}
			else if(((index+1) ==1) && (!minCIDFilePath.contentEquals(pdfFileName))){
				if (FileOpener.isQuickTOC==false){
				btn_prev_sec.setAlpha(1.0f);
				btn_prev_sec.setClickable(true);
				}
			}
		}
		if( maxCIDPageNo != null && !maxCIDPageNo.equals("")&&maxCIDFilePath != null && !maxCIDFilePath.equals("")){
			if(maxCIDFilePath.contentEquals(pdfFileName)){	
				
				btn_next_sec.setAlpha(0.3f);
				btn_next_sec.setClickable(false);
				}
			else if ((m_doc.GetPageCount() == (index+1)) && (!maxCIDFilePath.contentEquals(pdfFileName))){
				if (FileOpener.isQuickTOC==false){
				btn_next_sec.setAlpha(1.0f);
				btn_next_sec.setClickable(true);
			}
			
			}
		}
			
	

		// Resume state for InitView: MethodName "PageChange" and one-based page numbers, both
		// global and per book. The content id is CID, or aContentId when no row matched.
		editor.putString("MethodName", "PageChange");		
		editor.putString("recentpageno", String.valueOf(index + 1));
		editor.putString(BookID+"recentpageno", String.valueOf(index + 1));	
		editor.putString(BookID+"recentRootCID", rootCID);
		if( CID != null && !CID.equals("")){
			editor.putString("recentContentId", CID);
			editor.putString(BookID+"recentContentId", CID);

		}
		else{
			editor.putString("recentContentId", aContentId);
			editor.putString(BookID+"recentContentId", aContentId);
	
		}
		// The per-book key stores the ".kp" name, while the global key stores pdfFileName as it
		// is.
		String kpFileName = pdfFileName.replace(".pdf",".kp");
		editor.putString(BookID+"recentPdfFileName", kpFileName);
		editor.putString("recentPdfFileName", pdfFileName);
		editor.commit();	
		m_thumb.thumbGotoPage(index);
		
		// Outside the section-navigation window, the section state follows the page. The content
		// starting on this page is tried first; only a null result falls back to the nearest
		// content. Parts 0 and 2 of the "@"-separated result are used.
		if (!preferences.getString("SectionNavigate", "").equals("true")){
			try{
				bookmarkController = bookmarkController.open();
			} catch(Exception ex){
				ex.printStackTrace();
			}

			String cid= bookmarkController.getContentIdOnPageChange(pdfFileName,index+1);
			if ((cid != null) && (cid != "")){
				String [] split = cid.split("@");
				sectionNavContentId  = split[0];
				minPageNumber = split[2];
			}

			if (cid == null){
				cid = bookmarkController.getNearestContentId(pdfFileName,index+1);
				if ((cid != null) && (cid != "")){
					String [] split = cid.split("@");
					sectionNavContentId = split[0];
					minPageNumber = split[2];
				}
			}

		}
		
		// The log content id prefers sectionNavContentId, then aContentId, else null.
		String logcid;    
		if (sectionNavContentId == null || sectionNavContentId.equals("")) {
				if (aContentId == null || aContentId.equals("")) {
					logcid = null;
				} else {
					logcid = aContentId;
				}
		} else {
			logcid = sectionNavContentId;
		}
		 pageNo = String.valueOf(index + 1);
		 GetSubsectionInfo getInfo = GetSubsectionInfo.createObject();
    	 String cellId = idIntent.getExtras().getString("aCellId");		
		 getInfo.rootCid = rootCID;
		 getInfo.filePath = pdfFileName;
		 getInfo.itemContentId = logcid;
		 getInfo.bookID = BookID;
		 getInfo.parentContentId = parentContentId;
		 getInfo.bookMarkPageNo = pageNo;

		
		// Attaches the highlight data that tocHighlight returns for this book and logcid.
		if( rootCID != parentContentId){
		try{
			bookmarkController = bookmarkController.open();
		} catch(Exception ex){
			ex.printStackTrace();
		}
			
		String tocHighlightData = bookmarkController.tocHighlight(BookID, logcid);				
        getInfo.tocHighlightData = tocHighlightData;
      }
      // Saved for InitView, which uses "bookMarkContentId" when it has no content id.
      if (logcid != null &&  !logcid.equals("")){
      	editor.putString("bookMarkContentId", logcid);
	  	editor.commit();
      } 
        
         
		int totalPageCount = m_doc.GetPageCount();
		// For example, index 6 in a 120-page document shows "7/120".
		String displayPageNo =String.valueOf(index + 1)+"/"+String.valueOf(totalPageCount);
		pageNumLabel.setText(displayPageNo);
		controller.close();
	}

	/**
	 * When the limited query returned 50 or more rows, the whole log for the file is fetched off
	 * the main thread and replaces tocRows. Page changes before it arrives match against the
	 * shorter list.
	 */
	private void loadFullToc() {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {

				// The full log replaces tocRows only when the limited query returned more than 49
				// rows.
				String file_name = fileName.replace(".kp", ".pdf");
				if (jsonLen > 49) {
					try {
						bookmarkController = bookmarkController.open();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					String json = bookmarkController.getLogDetail(BookID + "/"
							+ file_name);
					try {
						tocRows = new JSONArray(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				return null;
			}
		}.execute();
	}

	/**
	 * Row count of the last limited log query; it keeps its previous value when InitView skips
	 * that query.
	 */
	int jsonLen = 0;

	/**
	 * The annotation is performed at once, and the page and annotation are stored for onEdit.
	 */
	public void OnAnnotClicked(PDFVPage page, Page.Annotation annot) {
		m_reader.PDFPerformAnnot();
		m_annot_vpage = page;
		m_annot = annot;
	}

	/**
	 * Runs only with a connection. The text after the first "=" is used as the id, so "x?id=42"
	 * gives "42", and the link with that id opens in a viewing activity. A URI with no "=" does
	 * nothing.
	 */
	public void OnOpenURI(String uri) {
       isInternetPresent = isConnectingToInternet();
       if(isInternetPresent){
    	String[] split = uri.split("=");
    	String noteId = null;
    	if(split.length > 1){
    		noteId = split[1];
    	}
    	if(noteId != null){
    		Uri url = Uri
					.parse("https://app.reader.example/hotlink/hid:"
							+ noteId);
			startActivity(new Intent(Intent.ACTION_VIEW, url));
    	}
       }
	}

	/**
	 * JavaScript, 3D, attachment, sound and movie requests are accepted and ignored.
	 */
	@Override
	public void OnOpenJS(String js) {
	}

	@Override
	public void OnOpen3D(String path) {
	}

	@Override
	public void OnOpenAttachment(String path) {
	}

	@Override
	public void OnOpenSound(int[] paras, String path) {
	}

	@Override
	public void OnOpenMovie(String path) {
	}

	Handler mHandler = new Handler();

	/**
	 * Asks what to do with the selected text. Markup choices pass codes 0, 1, 2 and 4 to
	 * PDFSetSelMarkup and toast on failure. A document that cannot be saved gets a message
	 * instead. OK then toggles selection mode through onSelect; Cancel only dismisses.
	 */
	@Override
	public void OnSelectEnd(final String sel_text) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(
				PDFReaderAct.this).inflate(R.layout.dlg_text, null);
		final RadioGroup rad_group = (RadioGroup) layout
				.findViewById(R.id.rad_group);
		AlertDialog.Builder builder = new AlertDialog.Builder(PDFReaderAct.this);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (rad_group.getCheckedRadioButtonId() == R.id.rad_copy) {
					Toast.makeText(PDFReaderAct.this, "todo copy text:" + sel_text, Toast.LENGTH_SHORT).show();
				}
				else if (m_reader.PDFCanSave()) {
						boolean ret = false;
						if (rad_group.getCheckedRadioButtonId() == R.id.rad_copy) {
							Toast.makeText(PDFReaderAct.this, "todo copy text:" + sel_text, Toast.LENGTH_SHORT).show();
							ClipboardManager clipboard = (ClipboardManager) PDFReaderAct.this.getSystemService(Context.CLIPBOARD_SERVICE);
				            ClipData clip = ClipData.newPlainText("Radaee", sel_text);
				            clipboard.setPrimaryClip(clip);
						}
						else if (rad_group.getCheckedRadioButtonId() == R.id.rad_highlight)
							ret = m_reader.PDFSetSelMarkup(0);
						else if (rad_group.getCheckedRadioButtonId() == R.id.rad_underline)
							ret = m_reader.PDFSetSelMarkup(1);
						else if (rad_group.getCheckedRadioButtonId() == R.id.rad_strikeout)
							ret = m_reader.PDFSetSelMarkup(2);
						else if (rad_group.getCheckedRadioButtonId() == R.id.rad_squiggly)
							ret = m_reader.PDFSetSelMarkup(4);
						if (!ret) Toast.makeText(PDFReaderAct.this, R.string.annotation_failed, Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(PDFReaderAct.this, R.string.cannot_write_or_encrypted, Toast.LENGTH_SHORT).show();
				onSelect();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
		builder.setTitle(R.string.process_selected_text);
		builder.setCancelable(false);
		builder.setView(layout);
		builder.create().show();
	}

	/**
	 * Redraws the thumbnail of the modified page.
	 */
	@Override
	public void OnPageModified(int pageno) {
		m_thumb.thumbUpdatePage(pageno);
	}
	
	private void hideErrorMessage(){
		barToast.setVisibility(View.GONE);
	}


	@Override
	public void OnZoomStart() {
	}

	@Override
	public void OnZoomEnd() {
	}

	/**
	 * Every SSL error is answered with cancel, so the load stops.
	 */
	public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {
		handler.cancel();
	}

}
