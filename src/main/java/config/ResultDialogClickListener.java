package config;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Button;

class ResultDialogClickListener implements DialogInterface.OnClickListener {
  
	private final SharedPreferences preferences;
	private final Button closeBtn;
	private final String message;
  

  ResultDialogClickListener(String message, Button closeBtn, SharedPreferences preferences) {
    this.message = message;
    this.closeBtn = closeBtn;
    this.preferences = preferences;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
	  // if everything is all right (i.e. email is OK) then closes the main dialog
	  if (message.equals("Signup successful!")) { 
		// Clicking the close button dismisses the tips dialog.
		closeBtn.performClick();
    // sets the fact that the current user has been registered
		preferences.edit().putBoolean("REGISTERED", true).commit();
	  }
	  // Runs whether or not signup succeeded.
	  dialog.dismiss();
  }
}
