package com.valronor.fileupload;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin whose only action, "Send", uploads one log file as a multipart POST and reports
 * back through a kept callback.
 */
public class FileUpload extends CordovaPlugin {
	private String urlData;
	private static final String LINE_FEED = "\r\n";
	/**
	 * Shared by every upload task; each run of doInBackground reassigns it and disconnects it at
	 * the end.
	 */
	private HttpURLConnection httpConn;
	@Override
	public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
		
		if (action.equals("Send")) {
			cordova.getThreadPool().execute(new Runnable() {
				public void run() {
					try {
						// args[1] is the local file to upload and args[0] the data sent in the
						// query string.
						UploadParams params = new UploadParams(args.getString(1), args.getString(0));
						// Since Android 3.0, execute() queues tasks on one serial executor, so
						// uploads run one at a time.
						new uploadFile(callbackContext).execute(params);
						// NO_RESULT with keepCallback leaves the JavaScript callback open until
						// the upload reports back.
						PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
			            pluginResult.setKeepCallback(true); // Keep callback
			            callbackContext.sendPluginResult(pluginResult);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		// Returns true for any action, so unknown actions are never reported as invalid.
		return true;
	}
	private static class UploadParams {
    	String filePath;
    	String data;
    	UploadParams(String filePath, String data) {
    		this.filePath = filePath;
    		this.data = data;
    	}
    }
	private class uploadFile extends AsyncTask<UploadParams, Void, Void> {
		/** The callback of the Send that created this task, so each upload answers its own caller. */
		private final CallbackContext uploadCallbackContext;

		uploadFile(CallbackContext callbackContext) {
			uploadCallbackContext = callbackContext;
		}

        
        @Override
        protected Void doInBackground(UploadParams... uParams) { 
        	String filePath = uParams[0].filePath;
        	String logData = uParams[0].data;
        	File file = new File(filePath);
        	String sDirPath = cordova.getActivity().getFilesDir().getAbsolutePath()+"/files/";
        	// Indices 8, 9 and 10 are read below, so the path needs at least 11 segments; a
        	// leading "/" yields an empty first element. Shorter paths throw and end in the catch
        	// below.
        	String[] detailArray = filePath.split( "/" );
			// The log API's address is the LogApiUrl preference of res/xml/config.xml.
			String sUrl = preferences.getString( "LogApiUrl", "https://app.example/api" ) + "?post=" + URLEncoder.encode( logData );
			String boundary = "===" + System.currentTimeMillis() + "===";
		
			try {
				
				URL urlObj = new URL(sUrl);
				httpConn = (HttpURLConnection) urlObj.openConnection();
				 
				httpConn.setUseCaches(false);
				httpConn.setDoOutput(true);
				httpConn.setDoInput(true);
				 
				httpConn.setRequestProperty("Content-Type",
				        "multipart/form-data; boundary=" + boundary);
				
				OutputStream outputStream = httpConn.getOutputStream();
				PrintWriter writer = new PrintWriter(
				        new OutputStreamWriter(outputStream), true);
				String logResponse = "";
				String fileName = file.getName();
				String sLogDate = detailArray[10];
					writer.append("--" + boundary).append(LINE_FEED);
					writer.append(
					        "Content-Disposition: form-data; name=\"filename\"; filename=\""
					                + fileName + "\"")
					        .append(LINE_FEED);
					writer.append(
					        "Content-Type: "
					                + URLConnection.guessContentTypeFromName(fileName))
					        .append(LINE_FEED);
					writer.append("Content-Transfer-Encoding: binary").append(
					        LINE_FEED);
					writer.append(LINE_FEED);
					// Header text must reach the stream before the raw file bytes written to the
					// same stream. The autoflush flag covers println only, not append, hence the
					// explicit flushes.
					writer.flush();
		 
					FileInputStream inputStream = new FileInputStream(file);
					byte[] buffer = new byte[4096];
					int bytesRead = -1;
					try {
					while ((bytesRead = inputStream.read(buffer)) != -1) {
					    outputStream.write(buffer, 0, bytesRead);
					}
					outputStream.flush();
					} finally {
					inputStream.close();
					}
		 
					// CRLF ending the file content, then the closing delimiter with its trailing
					// "--".
					writer.append(LINE_FEED).flush();
				 
					writer.append("--" + boundary + "--").append(LINE_FEED);
					// Closing the writer ends the request body; the response code is read only
					// after that.
					writer.close();
					
					int status = httpConn.getResponseCode();
					if (status == HttpURLConnection.HTTP_OK) {
						BufferedReader reader = new BufferedReader(new InputStreamReader(
								httpConn.getInputStream()));
						String line = null;
						// Keeps only the last line, which must hold the whole JSON reply.
						while ((line = reader.readLine()) != null) {
							logResponse = line;
					 
						}
						// Expects {"BODY":{"STATUS":...,"CODE":...}}; a missing key throws and is
						// only logged.
						JSONObject logPostResult = new JSONObject(logResponse);			
						String logResultStatus = logPostResult.getJSONObject( 
								"BODY" ).getString( "STATUS" );
						String logResultCode = logPostResult.getJSONObject( 
								"BODY" ).getString( "CODE" );
						// The server already has the file, so the local copy is deleted, and the
						// callback gets the code as an error below.
						if( logResultStatus.equals( "error" ) && 
								logResultCode.equals( "FILE_EXISTS" ) ) {
							// The deleted path is rebuilt from segments 8 to 10 of the uploaded
							// path under the app's files directory, not taken from the uploaded
							// path as given.
							deleteLogFile( sDirPath + "/com.valronor.rnd.myknoveltogo/logs/" + 
									detailArray[8] + "/" + detailArray[ 9 ] + "/" + sLogDate );
						}
						if( logResultStatus.equals( "success" ) && 
								logResultCode.equals( "FILE_STORED" ) ) {
							deleteLogFile( sDirPath + "/com.valronor.rnd.myknoveltogo/logs/" + 
									detailArray[8] + "/" + detailArray[ 9 ] + "/" + sLogDate );
							PluginResult pr = new PluginResult(PluginResult.Status.OK, "success");
							pr.setKeepCallback(true); // Keep callback
							// The kept OK result is followed by success(), which sends a second OK
							// without keepCallback and closes the callback.
							uploadCallbackContext.sendPluginResult(pr);
							uploadCallbackContext.success();
						} else {
							uploadCallbackContext.error(logResultCode);
						}
				 
						reader.close();
					} else {
						throw new IOException("Server returned non-OK status: " + status);
					}
				 

			}catch (Exception ex) {
				// Every failure, including a non-200 status, ends here and is sent to the
				// JavaScript callback as an error.
				Log.e("File upload error", ex.toString());
				uploadCallbackContext.error(ex.toString());
			} finally {
				if (httpConn != null)
					httpConn.disconnect();
			}
			
        return null;
        
        }
        /**
		 * Deletes particular log file if log post success... 
		 * @param filePath - file path
		 */
		private void deleteLogFile( String filePath ) {
			File logFile = new File (filePath); 
			// delete() returns false for a missing file; the result is only printed.
			boolean deleted = logFile.delete();  
			System.out.println( "deleted"+deleted );        
		}
		
		/**
		 * Sends the log every 5 minutes... 
		 * @param sApiData - log data
		 * @param sPdfPath - log file path 
		 */
		private void sendLogwithInterval( final String sApiData, final String sPdfPath ) {
			Timer timer = new Timer(); 
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					TimerMethod( sApiData , sPdfPath );
				}
			};
			// No initial delay; 30000 * 10 = 300000 ms, five minutes. Each tick starts another
			// upload task.
			timer.schedule(timerTask, 0, 30000 * 10);//every 5 minutes - 30000*10
		}
		
		/**
		 * This method is called directly by the timer
		 * and runs in the same thread as the timer. 
		 * We call the method that performs the call to the log post that runs in its own thread. 
		 * 
		 * @param apiData - log data
		 * @param pdfPath - log file path
		 */
		private void TimerMethod( String apiData, String pdfPath ) {
			// The first argument becomes filePath, the file uploaded; the second goes into the query
			// string.
			UploadParams params = new UploadParams(apiData, pdfPath);
			new uploadFile(uploadCallbackContext).execute(params);
		        
		}
    }
	
}
