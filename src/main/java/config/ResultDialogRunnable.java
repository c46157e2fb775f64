/*
 * Builds and shows the signup result alert; Utils.showResult runs it via runOnUiThread because it
 * is requested from RegisterRunnable's worker thread.
 */
package config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.Button;

class ResultDialogRunnable implements Runnable {
  
	private final SharedPreferences preferences;
	private final Button closeBtn;
	private final Activity activity;
	private final String message;
  

  ResultDialogRunnable(Activity activity, String message, Button closeBtn, SharedPreferences preferences) {
    this.activity = activity;
    this.message = message;
    this.closeBtn = closeBtn;
    this.preferences = preferences;
  }

  @Override
  public void run() {
  	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message)
	   				 .setPositiveButton("OK", new ResultDialogClickListener(message, closeBtn, preferences));
		builder.show();
  }
}
