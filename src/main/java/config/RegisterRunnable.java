/*
 * Runs off the UI thread: validates the e-mail address, sends it through GetResponse if valid,
 * then dismisses the spinner and asks Utils.showResult to show the outcome on the UI thread. The
 * outcome travels only as the message text, which ResultDialogClickListener compares to the exact
 * success string.
 */
package config;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.EditText;

import plistparser.GetResponse;

class RegisterRunnable implements Runnable {
  
	private final SharedPreferences preferences;
	private final ProgressDialog progressDialog;
	private final EditText text;
	private final Activity context;
	private final Button closeBtn;
	String email;
	String message;
  

  RegisterRunnable(EditText text, ProgressDialog progressDialog, Activity activity, Button closeBtn, SharedPreferences preferences) {
    this.text = text;
    this.progressDialog = progressDialog;
    this.context = activity;
    this.closeBtn = closeBtn;
    this.preferences = preferences;
    // Assumed success until validation or the call says otherwise; this literal must match the one
    // in ResultDialogClickListener, or a successful signup is never recorded.
    this.message = "Signup successful!";
    this.email = text.getText().toString();
  }
  
  @Override
  public void run() {
    try {
      // if the entered e-mail is valid then make the actual web call
      if (Utils.isValidEmailAddress(email)) {
      	GetResponse gr = new GetResponse();
      	gr.SendEmail(text.getText().toString());
      }
       else {
    	   message = "Invalid email!";
       }
    } catch (Throwable e) {
        e.printStackTrace();
        message = "Signup failed!";
    } finally {
    	// dismiss progress dialog spinner
      progressDialog.dismiss();
      // show result in a dialog box
    	Utils.showResult(message, context, closeBtn, preferences);
    }
  }
}
