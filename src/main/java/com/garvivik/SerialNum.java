/*
 * Shows a dialog that collects a serial number, checks it with an HTTP request and reports the
 * outcome to a SerialResultListener. Show builds the dialog's views once and reuses them. The OK
 * button passes the text to verifySerial, which first asks the listener's OnQueryCodeValid and, if
 * the code is accepted, starts a worker thread for a GET request. The progress dialog, the open
 * connection and the serial being checked sit in fields so that the cancel callback and the worker
 * can reach them. Work started by the worker that touches the UI goes through the Handler made in
 * the constructor.
 */
package com.garvivik;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class SerialNum implements DialogInterface.OnShowListener{
	Activity activity = null;
	SerialResultListener resultListener = null; 
	/**
	 * Sent to the server as the ver query parameter.
	 */
	int version = 0;
	AlertDialog dialog = null;
	EditText serialInput = null;
	ProgressDialog progressDialog = null;
	HttpURLConnection connection = null;
	Handler handler = null;
	String verifyingSerial = null;
	
	/**
	 * new Handler() binds to the calling thread's Looper, so construct this on the UI thread;
	 * dismissProgress and the error alert rely on that handler to run their work there.
	 */
	public SerialNum(Activity aty, SerialResultListener resultlist, int ver){
		activity = aty;		
		resultListener = resultlist;
		version = ver;
		handler = new Handler();
	}
	
    /**
     * The first call creates the AlertDialog. The content views are built only after the first
     * dialog.show(), and later calls just show the same dialog again with the field emptied.
     */
    public void Show() {
        if(dialog == null) {
            dialog = new AlertDialog.Builder(activity).setCancelable(true)
                    .setIcon(activity.getApplicationInfo().icon).setTitle("Enter SerialNumber").create();
            dialog.setOnShowListener(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        if(dialog != null) {
            dialog.show();
            if(serialInput == null) {
                // Clearing these flags lets the dialog window take focus, so the soft keyboard can
                // appear for the EditText.
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                RelativeLayout rootView = new RelativeLayout(activity);
                float scale = activity.getResources().getDisplayMetrics().density;
                TextView enterTitle = new TextView(activity);
                // Ids 1 and 2 are what the BELOW rules for the input field and the button row
                // point at; changing an id means changing the matching rule.
                enterTitle.setId(1);
                final RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                enterTitle.setText("Enter Serial Number");
                enterTitle.setTextColor(Color.GREEN);
                rootView.addView(enterTitle, layoutParam);
                
                serialInput = new EditText(activity);
                serialInput.setId(2);
                serialInput.setInputType(InputType.TYPE_CLASS_TEXT);
                final RelativeLayout.LayoutParams layoutParam2 = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParam2.addRule(RelativeLayout.BELOW, 1);
                layoutParam2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                rootView.addView(serialInput, layoutParam2);
                
                RelativeLayout buttonLay = new RelativeLayout(activity);
                Button btnOk = new Button(activity);
                btnOk.setText("  OK  ");
                btnOk.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
		                if(serialInput != null) {
		                    String serialStr = serialInput.getText().toString();
		                    Log.d("Serial Num", serialStr);
		                    // verifySerial returns as soon as its work has started, so the entry
		                    // dialog closes while the check is still running.
		                    verifySerial(serialStr);
		                }	
		                dialog.dismiss();
					}
                });
                RelativeLayout.LayoutParams btnParam = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                btnParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                buttonLay.addView(btnOk, btnParam);
                
                Button btnCancel = new Button(activity);
                btnCancel.setText("Cancel");
                btnCancel.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
                	
                });
                RelativeLayout.LayoutParams btnParam2 = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                btnParam2.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                // Converts 100 dp to pixels with rounding: at density 1.5 this gives 150.5, which
                // the int cast truncates to 150.
                btnParam2.leftMargin = (int)(100 * scale + 0.5);	
                buttonLay.addView(btnCancel, btnParam2);
                
                RelativeLayout.LayoutParams btngroupParam = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                btngroupParam.addRule(RelativeLayout.BELOW, 2);
                btngroupParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                rootView.addView(buttonLay, btngroupParam);
                dialog.setContentView(rootView);
            }
            // Runs on every Show, so a reopened dialog starts with an empty field.
            serialInput.setText("");
        }
    }

    /**
     * Called once the dialog is on screen, when requests for focus and the keyboard can take
     * effect.
     */
    public void onShow(DialogInterface dialog) {
        if(serialInput != null) {
            try{
                serialInput.setFocusable(true);
                serialInput.requestFocus();
                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm != null)
                    imm.showSoftInput(serialInput, 0);
            }
            catch( Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * May be called from the worker thread, so the dismiss is posted to the handler's thread.
     */
    protected final void dismissProgress(){
		handler.post(new Runnable(){

			@Override
			public void run() {
				if(progressDialog != null)
					progressDialog.dismiss();								
			}
			
		});
    }
    
    protected final void verifySerial(final String serial){
    	// Kept in a field because the cancel listener is created only with the first progress
    	// dialog, and it must report the serial that is being checked now.
    	verifyingSerial = serial;
    	if(progressDialog == null){
            // Cancelling the progress dialog reports VERIFY_CANCELED and disconnects any open
            // connection.
            progressDialog = ProgressDialog.show(activity, "Please wait..." ,null, true, true, new DialogInterface.OnCancelListener(){

				@Override
				public void onCancel(DialogInterface arg0) {
					if(resultListener != null)
						resultListener.OnResult(verifyingSerial, SerialResultListener.VERIFY_CANCELED, null);
					if(connection != null){
						connection.disconnect();
						connection = null;
					}						
				}
            	
            });
    	}
    	else
    		progressDialog.show();
    	
    	// A listener that rejects the code stops the check before any network call; with no
    	// listener the request always goes out.
    	if(resultListener != null && !resultListener.OnQueryCodeValid(serial)){
    		dismissProgress();
        	handler.post(new Runnable(){

                String errorText;
    			@Override
    			public void run() {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
                    dlg.setMessage(errorText).setPositiveButton("Ok", null).create().show();
    			}	
    			
				// Returns this so the message can be set in the same expression that creates the
				// Runnable.
				protected Runnable SetErrorText(String text){
    				errorText = text;
    				return this;
    			}
    			
        	}.SetErrorText("Invalid serial number!"));
    		return;
    	}
    	Thread worker = new Thread(){
			@Override
			public void run() {
				try{
					// The serial is URL-encoded, so "AB 12" is sent as AB+12; the package name and
					// version go in unencoded, and version 3 becomes ver=3.
					String params = String.format("http://serials.example/android/serialnum.php?num=%s&pak=%s&ver=%s", URLEncoder.encode(serial, "UTF-8"), activity.getApplicationInfo().packageName, version);					
					URL url = new URL(params);
					
					// Stored in the field so the cancel listener can disconnect it from the UI
					// thread.
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestProperty("User-Agent", "Mozilla/5.0");
					
					connection.setDoInput(true);
					connection.setRequestMethod("GET");	//GET must be before connect
					connection.setUseCaches(false);
					connection.setInstanceFollowRedirects(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					connection.setRequestProperty("Content-Length", "0");
					
					connection.connect();
					
					byte[] responseContent = null;
					
					InputStream is = connection.getInputStream();
					
					byte[] buffer = new byte[1024];
					byte[] totalRecv = new byte[2048];
					int offset = 0;
					// Reads up to 1024 bytes at a time and appends them to totalRecv; offset ends
					// as the total byte count.
					while(true){
						int bytes = is.read(buffer, 0, buffer.length);
						if(bytes == -1)	break;
						for(int i = 0; i < bytes; i++)
							totalRecv[offset++] = buffer[i];
					}
					is.close();
					connection.disconnect();
					
					// A non-empty reply gives code 0 with an exact-length copy of the body, and an
					// empty reply gives code 1 with null. These OnResult calls run on the worker
					// thread, not the UI thread.
					if(offset > 0){
						responseContent = new byte[offset];
						for(int i = 0; i < offset; i++){
							responseContent[i] = totalRecv[i];
						}
						if(resultListener != null)
							resultListener.OnResult(serial, 0, responseContent);
					}
					else{
						if(resultListener != null)
							resultListener.OnResult(serial, 1, null);
					}
				}
				catch(Exception e){
					e.printStackTrace();
					// Any exception while building the URL, connecting or reading reports code 2.
					if(resultListener != null)
						resultListener.OnResult(serial, 2, null);
				}
				// Reached after success, an empty reply and a failure alike, so the progress
				// dialog is dismissed in each of these cases.
				dismissProgress();
				
			}
    	};
    	worker.start();	
    }
}
