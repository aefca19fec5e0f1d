/*
 * Prompts for a server password and hands it to MainActivity to save and connect. onCreate builds
 * the view and buttons once. onPrepareDialog must run before each show, with a Bundle holding a
 * "macbean" ServerBean and a "hintType" id; it sets the title, clears the field and picks the hint
 * style. onClick then writes the password into that same bean and posts the save and connect
 * calls. The owner activity must be a MainActivity, since the constructor casts the context to
 * Activity and the posted runnable casts the owner to MainActivity.
 */
package com.galsario.remote.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galsario.remote.MainActivity;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.pad.thd.R;
import com.galsario.remote.utils.Common;

public class InputPasswordDialog  extends AlertDialog implements DialogInterface.OnClickListener {

    private static final boolean DEBUG = false;
    private static final String TAG = "IRISView";

    private ServerBean mMacBean;
    private View mView;

    public InputPasswordDialog(Context context) {
        super(context);
        // A context that is not an Activity throws ClassCastException here.
        setOwnerActivity((Activity) context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        mView = getLayoutInflater().inflate(R.layout.password_dialog, null);
        setView(mView);
        
        EditText editPwd = (EditText)mView.findViewById(R.id.pwd_edittext);
        editPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// OK is enabled only while the field holds at least one character. The setText("")
				// in onPrepareDialog also runs this, so OK stays disabled until something is
				// typed.
				getButton(BUTTON_POSITIVE).setEnabled(s.length() > 0);
			}
		});
        editPwd.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on key-down is routed to the OK button, so the password can be submitted
				// from the keyboard; any other key is left unconsumed.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
					return getButton(BUTTON_POSITIVE).performClick();
				}
				return false;
			}
		});
        editPwd.setTypeface(Typeface.SANS_SERIF);
        setTitle(Common.isFreeMode() ? R.string.app_name_free : R.string.app_name);
        setButton(BUTTON_POSITIVE, getContext().getString(R.string.ok_button), this);
        setButton(BUTTON_NEGATIVE, getContext().getString(R.string.cancel_button), this);
        // Title and buttons are set before super.onCreate so that AlertDialog's own setup picks
        // them up.
        super.onCreate(savedInstanceState);
    }

    public void onPrepareDialog(Bundle args) {
        int hintType = args.getInt("hintType");

        // If the Bundle has no "macbean", mMacBean is null and the switch below throws
        // NullPointerException.
        mMacBean = (ServerBean) args.getSerializable("macbean");
        String title = getContext().getString(Common.isFreeMode() ? R.string.app_name_free : R.string.app_name);
        // work types 0 and 1 show the server address in the title
        switch (mMacBean.getMacWorkType()) {
        case 0:
        case 1:
            // Save type 0 appends getMacAddr and any other save type appends getMacIP. For
            // example, work type 1 with save type 2 gives the app name, a space and the IP.
            if (mMacBean.getMacSaveType() == 0) {
                title += " " + mMacBean.getMacAddr();
            } else {
                title += " " + mMacBean.getMacIP();
            }
            break;
        default:
            break;
        }
        
        setTitle(title);

        CheckBox chkBox = (CheckBox) findViewById(R.id.save_pwd_ckbox);
        EditText editPwd = (EditText) findViewById(R.id.pwd_edittext);
        TextView hintText = (TextView) findViewById(R.id.intp_message);

        editPwd.setText("");
        chkBox.setChecked(false);

        // Each id sets the hint and message visibility: a gray password hint, the same with the
        // message text shown, or a red bad-password hint. Any other id leaves the previous hint
        // and visibility in place.
        switch (hintType) {
        case R.id.DIALOG_INPUT_PASSWORD:
            editPwd.setHintTextColor(Color.GRAY);
            editPwd.setHint(R.string.password);
            hintText.setVisibility(View.GONE);
            break;
        case R.id.DIALOG_INTERRUPT_PROMPT:
            editPwd.setHintTextColor(Color.GRAY);
            editPwd.setHint(R.string.password);
            hintText.setVisibility(View.VISIBLE);
            break;
        case R.id.DIALOG_WRONG_PASSWORD:
            editPwd.setHintTextColor(Color.RED);
            editPwd.setHint(R.string.bad_password);
            hintText.setVisibility(View.GONE);
            break;
        }
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE: {

            final CheckBox chkBox = (CheckBox) findViewById(R.id.save_pwd_ckbox);
            final EditText editPwd = (EditText) findViewById(R.id.pwd_edittext);
            // The password is stored on the bean before the post so the runnable sees it. The
            // checkbox is only read later, inside the runnable.
            mMacBean.setMacPwd(editPwd.getText().toString());
            
            // The Handler binds to the calling thread's looper, so the save and connect calls run
            // after this click callback has returned.
            Handler handler = new Handler(); 
            handler.post(new Runnable() { 
                public void run() { 

					if (chkBox.isChecked()) {
						((MainActivity) getOwnerActivity()).saveIntoDB(mMacBean);
					}
					((MainActivity) getOwnerActivity()).setSkipHandshake(true);
                      
					((MainActivity) getOwnerActivity()).clickConnectToServer(mMacBean,null);

                } 
            }); 

            break;}
        }


      // This runs for every button and hides the soft keyboard through the dialog view's window
      // token; any exception is swallowed.
      try {
		((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mView.getWindowToken(), 0);
	} catch (Exception e) {
	}
    }

}
