/*
 * Handles a tap on the tips dialog's e-mail button: shows a spinner dialog that cannot be
 * cancelled, then starts RegisterRunnable on a new thread so the network call stays off the UI
 * thread. RegisterRunnable owns the spinner and dismisses it in a finally block when it finishes.
 */
package config;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

class RegisterClickListener implements View.OnClickListener {
  
	private final SharedPreferences preferences;
	private final Activity context;
	private final EditText text;
	private final Button closeBtn;
  

  RegisterClickListener(Activity activity, EditText text, Button closeBtn, SharedPreferences preferences) {
    this.context = activity;
    this.text = text;
    this.closeBtn = closeBtn;
    this.preferences = preferences;
  }
  
	@Override
  public void onClick(View v) {
		// progress dialog spinner 
		final ProgressDialog progressDialog = ProgressDialog.show(context, "Uploading to GetResponse",
              "Adding e-mail to GetResponse", true, false);
    // make the web request on a new thread
		Runnable run = new RegisterRunnable(text, progressDialog, context, closeBtn, preferences);
  	Thread t1 = new Thread(run);
  	t1.start();
  }
}
