/*
 * Opens a PDF in the PDF reader activity when the Cordova layer calls the "open" action. execute
 * hands the work to Cordova's thread pool, where openFile builds an Intent from fifteen positional
 * arguments and starts the reader. If the URL is empty or some IDs are "null", openFile falls back
 * to values saved in the default SharedPreferences under keys prefixed by noWPPrefix. Each open
 * also stores "MethodName" and the static isQuickTOC flag.
 */
package com.valronor.fileopener;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.radaee.reader.PDFReaderAct;

import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class FileOpener extends CordovaPlugin {
    /**
     * Static, so there is one value for the whole process; each open call overwrites it.
     */
    public static boolean isQuickTOC;

    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (action.equals("open")) {

            // Runs off the calling thread. The success callback fires once the activity is
            // launched, not when the reader closes.
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    try{
                        // Expects indices 0–13 as strings and 14 as a boolean. A shorter array
                        // makes getString or getBoolean throw JSONException, which is reported as
                        // "Failure" below.
                        openFile(
                                args.getString(0), args.getString(1), args.getString(2),
                                args.getString(3), args.getString(4), args.getString(5),
                                args.getString(6), args.getString(7), args.getString(8),
                                args.getString(9), args.getString(10), args.getString(11),
                                args.getString(12), args.getString(13), args.getBoolean(14)
                        );
                        callbackContext.success();
                    }
                    catch (IOException ex){
                        ex.printStackTrace();
                        callbackContext.error("Failure");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callbackContext.error("Failure");
                    }
                }
            });
            // Returns true before the work has run, so the outcome arrives only through
            // callbackContext.
            return true;
        } return false;

    }


    private void openFile(String url, String aCellId, String deviceId,String rcid,
                          String userId,String orgId, String sid, String logKey, String jsonCount, String fileName,
                          String aContentId, String logInterval, String logSection, String noWPPrefix, boolean isQuickTOC) throws IOException {
        SharedPreferences pref;
        pref = PreferenceManager.getDefaultSharedPreferences(this.cordova.getActivity());
        // Without a URL, reopen the most recently viewed PDF
        if(url.equals("")){
            // If nothing is saved, the name is empty and the URL points at the directory itself.
            String recentPdfFileName=pref.getString(noWPPrefix+"recentPdfFileName","");
            pref.getString(noWPPrefix+"recentpageno","");
            url="file:///data/user/0/com.valronor.rnd.myknoveltogo/files/files//com.valronor.rnd.myknoveltogo/"+recentPdfFileName+"#R$"+noWPPrefix;
        }
        Uri uri=Uri.parse(url);
        Intent intentPDF= new Intent(this.cordova.getActivity().getApplicationContext(), PDFReaderAct.class);
        // Writes the static field through the instance, before the reader is started.
        this.isQuickTOC=isQuickTOC;
        Log.d("isQuickTOC", Boolean.toString(this.isQuickTOC));
        SharedPreferences.Editor edit;
        edit = pref.edit();
        // apply() saves asynchronously, so the write may not be on disk when the activity starts.
        edit.putString("MethodName","fileOpen");
        edit.apply();
        intentPDF.setData(uri);
        intentPDF.putExtra("aCellId",aCellId);
        intentPDF.putExtra("deviceId", deviceId);
        // Compared with the text "null", which is what JSONArray.getString returns for a JSON
        // null.
        if(rcid.equals("null")) {
            String recentrootcid=pref.getString(noWPPrefix+"recentRootCID","");
            Log.d("rcid",recentrootcid);
            intentPDF.putExtra("rcid", recentrootcid);
        } else {
            intentPDF.putExtra("rcid", rcid);
        }
        intentPDF.putExtra("userId", userId);
        intentPDF.putExtra("orgId", orgId);
        intentPDF.putExtra("sid", sid);
        intentPDF.putExtra("logKey", logKey);
        intentPDF.putExtra("jsonCount", jsonCount);
        intentPDF.putExtra("fileName", fileName);
        if(aContentId.equals("null")) {
            String recentContentId=pref.getString(noWPPrefix+"recentContentId","");
            Log.d("rcid",recentContentId);
            intentPDF.putExtra("aContentId", recentContentId);
        } else {
            intentPDF.putExtra("aContentId", aContentId);
        }
        intentPDF.putExtra("logInterval", logInterval);
        intentPDF.putExtra("logSection", logSection);
        // Request code 0 is what the host activity receives with the reader's result.
        this.cordova.getActivity().startActivityForResult(intentPDF, 0);
        // Called right after startActivityForResult so the slide animations apply to this
        // transition.
        this.cordova.getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

}
