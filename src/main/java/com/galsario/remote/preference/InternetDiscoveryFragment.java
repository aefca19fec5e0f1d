/*
 * Lets the user enter a Google account email and password, keeps them in the default preferences
 * with the password encrypted, and drives sign-in and sign-out through the shared XFSession
 * instance. Views are looked up from the host activity once it exists, then filled from saved
 * preferences or the device's Google accounts. From then on viewUpdate maps an integer session
 * status to the button label, enabled states, progress bar and title text. That status comes from
 * polling mXFAccess.getStatus() on start and on each text edit, and from "BC_XF_ST_UPDATE"
 * broadcasts received between onStart and onStop. The bt_status value that viewUpdate sets decides
 * whether the sign-in button logs in, logs out and forgets the account, or cancels.
 */
package com.galsario.remote.preference;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galsario.remote.XFSession;
import com.galsario.remote.pad.thd.R;
import com.galsario.remote.security.CryptoObfuscator;
import com.galsario.remote.utils.Common;

public class InternetDiscoveryFragment extends Fragment implements View.OnClickListener,View.OnFocusChangeListener {
	private static final boolean DEBUG = false;
	private static final String TAG = "IRISView";
	
	private TextView mSignStText=null;
	private ProgressBar mProBar=null;
	private AutoCompleteTextView mEmailEdit=null;
	private EditText mPwdEdit=null;
	private ImageButton mEmailBtn=null;
	private Button mSigninBtn=null;
	private SharedPreferences mSettings=null;
	private XFSession mXFAccess = null ;
	/**
	 * Set only from broadcasts carrying status 5, and read only by the status-5 branch of
	 * viewUpdate, so it keeps the last failure's code until another status-5 broadcast arrives.
	 */
	private int mErrorCode;	

	private final static int BT_LOGIN=1;
	private final static int BT_LOGOUT=2;
	private final static int BT_CANCEL=3;
	/**
	 * Written only by viewUpdate and read by onClick, so the button's action always follows the
	 * last status shown.
	 */
	private int bt_status=BT_LOGIN;
	/**
	 * Both flags are recomputed from the field text by viewUpdate and CheckAccountValidity before
	 * they are used.
	 */
	private boolean bMailPwdIsOk = false;
	private boolean bMailNameIsOk =false;
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
         
        findView();
        
        initView();
        
        // This runs after initView, which is why initView sets the field text before it attaches
        // the watchers that call mXFAccess.
        mXFAccess = XFSession.getInstance(getActivity().getApplicationContext());
    }		

	
    /**
     * The views belong to the layout inflated in onCreateView, but they are found through the
     * activity, so this only works once the activity's view tree holds them, which is why it is
     * called from onActivityCreated.
     */
    private void findView() {
    	mSignStText = (TextView)getActivity().findViewById(R.id.signin_title);
    	mProBar = (ProgressBar)getActivity().findViewById(R.id.signin_progress);
        mEmailEdit = (AutoCompleteTextView) getActivity().findViewById(R.id.email_spinner);
        mPwdEdit = (EditText) getActivity().findViewById(R.id.password_edittext);
        mEmailBtn = (ImageButton) getActivity().findViewById(R.id.btn_email);
        mSigninBtn = (Button) getActivity().findViewById(R.id.sign_in_btn);
    }
    
    private void initView() {
    	// Names of the device's "com.google" accounts feed the email autocomplete list; with no
    	// accounts the array and the dropdown are empty.
    	Account[] accounts = AccountManager.get(getActivity()).getAccountsByType("com.google");
        String[] names = new String[accounts.length];
        for( int i=0; i<accounts.length; i++ )
        	names[i] = accounts[i].name;
        
        ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(getActivity(), 
        		android.R.layout.simple_dropdown_item_1line, names);
        aAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mEmailEdit.setAdapter(aAdapter);
 
        
        mSettings = Common.getDefaultPrefs(getActivity().getApplicationContext());
        String decryPwd=null;
        String emailAddr = mSettings.getString("SP_KEY_XF_EMAIL", "");
        String encryPwd = mSettings.getString("SP_KEY_XF_PWD_ENHANCED", "");
    	// If decryption throws, the error is only logged and decryPwd stays null.
    	if(!TextUtils.isEmpty(encryPwd)){
    		try {
    			decryPwd = CryptoObfuscator.getInstance(getActivity().getApplicationContext()).decrypt(encryPwd);
    		} catch (Exception e) {
    			Log.e(TAG, "InternetDiscoveryFragment::initView "+ e.getMessage());				
    		}
    	}
        
        if( names.length>0 && TextUtils.isEmpty(emailAddr) ){
            mEmailEdit.setText(names[0]);        	
			mPwdEdit.setText("");        	
        }else{
        	mEmailEdit.setText(emailAddr);        	
			mPwdEdit.setText(decryPwd);        	
        }

		mEmailBtn.setOnClickListener(this);
	    mSigninBtn.setOnClickListener(this);	    
	    
	    mEmailEdit.setOnFocusChangeListener(this);
	    // Each email edit re-evaluates the sign-in button against the session's current status.
	    mEmailEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				viewUpdate(mXFAccess.getStatus());
			}
		});
	    mEmailEdit.setOnKeyListener( new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean status=false;
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					// Acting only on the key-up half of Enter moves focus to the password once per
					// press; the key-down is left unconsumed.
					if(KeyEvent.ACTION_UP == event.getAction())	{
						mPwdEdit.requestFocus();
						status=true;
					}
				}
				
				return status;
			}
		});
	    
	    mPwdEdit.setOnFocusChangeListener(this);
		mPwdEdit.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable pwd) {
				// The flag is refreshed here, and viewUpdate then recomputes it from the field
				// text.
				if( pwd.length()>0 )
					bMailPwdIsOk = true;
				else
					bMailPwdIsOk = false;

				viewUpdate(mXFAccess.getStatus());				
			}
		});		
	    mPwdEdit.setOnKeyListener( new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean status=false;
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if(KeyEvent.ACTION_UP == event.getAction())	{
						// Enter in the password field goes through the same onClick path as a tap,
						// so it logs in, logs out or cancels according to bt_status.
						mSigninBtn.performClick();
						status=true;
					}
				}
				
				return status;				
			}
		});		
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.internet_discovery, container,
				false);
	}

	@Override
    public void onFocusChange(View v, boolean hasFocus) {
    	String emailStr;
    	switch (v.getId()) {
    	case R.id.email_spinner:
    		if (!hasFocus){
    			AutoCompleteTextView emailView = (AutoCompleteTextView)v;
    			emailStr = emailView.getText().toString().trim();
    			if( emailStr.length()>0 && emailStr.indexOf("@")==-1){
    				emailView.setText( emailStr+"@gmail.com");
    			}
    		}
    		break;
    	case R.id.password_edittext:
    		// Focusing the password field clears it, so a restored password has to be typed again
    		// once the field is entered.
    		if(hasFocus){
    			((EditText)v).setText("");
    		}	
    		break;
    	}
    }	  	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_email:
			mEmailEdit.showDropDown();
			break;
		case R.id.sign_in_btn:	
			// Only the logout and cancel states return early; BT_LOGIN falls through to
			// LoginServer.
			switch (bt_status) {
			case BT_LOGOUT:
				LogoutServer(true);
				return;
			case BT_CANCEL:
				LogoutServer(false);
				return;
			}
			
			LoginServer();
			break;
		}
	}
	
	
    private void SaveAccountInfo()
    {
    	String name = mEmailEdit.getText().toString();
    	String pwd = mPwdEdit.getText().toString();
    	
    	String encryPwd = null;
    	try
    	{	
    		// If encryption throws, encryPwd stays null and the empty-check in initView later
    		// decides how it is restored.
    		encryPwd  = CryptoObfuscator.getInstance(getActivity().getApplicationContext()).encrypt(pwd);
    	} catch (Exception e){
			Log.e(TAG, "InternetDiscoveryFragment::SaveAccountInfo "+ e.getMessage());				
        }    	
    	
    	// The email and the encrypted password are each committed in their own edit.
    	mSettings.edit().putString("SP_KEY_XF_EMAIL", name).commit();
    	mSettings.edit().putString("SP_KEY_XF_PWD_ENHANCED",encryPwd ).commit();
    }
    
    private void DiscardAccountInfo()
    {
    	// Empty strings stand for no account, and initView checks for them with TextUtils.isEmpty.
    	mSettings.edit().putString("SP_KEY_XF_EMAIL", "").commit();
    	mSettings.edit().putString("SP_KEY_XF_PWD_ENHANCED", "").commit();
    }	
	
    private void LoginServer(){
		// The account is saved before login is requested, and nothing happens when the fields fail
		// validation.
		if(CheckAccountValidity()) {
			SaveAccountInfo();	
		    if ( null !=  mXFAccess ) {
		    	mXFAccess.XFLogin();
		    }
		}    	
    }
    
    private void LogoutServer(boolean discardAccount){
    	// Sign-out (true) forgets the account and clears both fields, which runs the text watchers
    	// and so viewUpdate; cancel (false) keeps the stored account.
    	if(discardAccount){
	    	DiscardAccountInfo();
	    	mEmailEdit.setText("");			
			mPwdEdit.setText("");
    	}
		if (  null != mXFAccess) {
			mXFAccess.XFLogout();
		}    	
    }
    
    private boolean CheckAccountValidity()
    {
    	boolean status=true;
    	String email = mEmailEdit.getText().toString();
    	String pwd = mPwdEdit.getText().toString();    	
    	
    	// The email is trimmed before the emptiness test but the password is not, so a password of
    	// only spaces still counts as filled.
    	if(email.trim().length()>0 )
    		bMailNameIsOk = true;
    	else
    		bMailNameIsOk = false;

    	if(pwd.length()>0)
    		bMailPwdIsOk = true;
    	else
    		bMailPwdIsOk = false;

    	if( bMailNameIsOk && email.indexOf("@") == -1 ){
			mEmailEdit.setText( email.trim()+"@gmail.com");
		}
    	if( bMailNameIsOk && bMailPwdIsOk ){
    		status=true;
    	}else{
    		status=false;
    	}
    	
    	return status;
    }       	
    
    /**
     * Status 0 and 2 leave the form editable, with sign-in enabled only when both fields are
     * filled. Status 1 and 6 disable everything. Status 3 and 8 show progress with an enabled
     * Cancel. Status 4 shows signed in with Sign out. Status 5 is like 0 and 2 but shows red
     * failure text. Status 7 is like 3 and 8 but with Cancel disabled. Any other value changes
     * nothing.
     */
    private void viewUpdate(int status){
    	String email = mEmailEdit.getText().toString();
    	String pwd = mPwdEdit.getText().toString();    	
    	
    	String name = email.trim();
    	if(name.length()>0 )
    		bMailNameIsOk = true;
    	else
    		bMailNameIsOk = false;

    	if(pwd.length()>0)
    		bMailPwdIsOk = true;
    	else
    		bMailPwdIsOk = false;

		
    	switch (status) {
    	case 0:
    	case 2:
    		if( bMailPwdIsOk && bMailNameIsOk){
        	    mSigninBtn.setEnabled(true);
        		mSigninBtn.setClickable(true);    			
    		}else{
        	    mSigninBtn.setEnabled(false);
        		mSigninBtn.setClickable(false);    			
    		}
    		
    		mSigninBtn.setText(R.string.internet_discovery_sign_in);
    		bt_status=BT_LOGIN;
    		mProBar.setVisibility(View.GONE);
    		mSignStText.setText(R.string.internet_discovery_sign_in_to_google_account);
    		mSignStText.setTextColor(Color.BLACK);
    		mEmailBtn.setEnabled(true);
    		mEmailBtn.setClickable(true);
    		mEmailEdit.setEnabled(true);
    		mPwdEdit.setEnabled(true);
    		break; 
    	case 1:
    	case 6:
    		mSigninBtn.setEnabled(false);
    		mSigninBtn.setClickable(false);
    		mSigninBtn.setText(R.string.internet_discovery_sign_in);
    		bt_status=BT_LOGIN;
    		mProBar.setVisibility(View.GONE);
    		mSignStText.setText(R.string.internet_discovery_sign_in_to_google_account);
    		mSignStText.setTextColor(Color.BLACK);
    		mEmailBtn.setEnabled(false);
    		mEmailBtn.setClickable(false);
    		mEmailEdit.setEnabled(false);
    		mPwdEdit.setEnabled(false);
    		break;
    	case 3:
    	case 8:
    		mSigninBtn.setEnabled(true);
    		mSigninBtn.setClickable(true);
    		mSigninBtn.setText(R.string.cancel_button);
    		bt_status=BT_CANCEL;
    		mProBar.setVisibility(View.VISIBLE);
    		mSignStText.setText(R.string.internet_discovery_sign_verify);
    		mSignStText.setTextColor(Color.BLACK);
    		mEmailBtn.setEnabled(false);
    		mEmailBtn.setClickable(false);
    		mEmailEdit.setEnabled(false);
    		mPwdEdit.setEnabled(false);
    		break;
    	case 4:
    		mSigninBtn.setEnabled(true);
    		mSigninBtn.setClickable(true);
    		mSigninBtn.setText(R.string.internet_discovery_sign_out);
    		bt_status=BT_LOGOUT;
    		mProBar.setVisibility(View.GONE);
    		mSignStText.setText(R.string.internet_discovery_signed_in);
    		mSignStText.setTextColor(Color.BLACK);
    		mEmailBtn.setEnabled(false);
    		mEmailBtn.setClickable(false);
    		mEmailEdit.setEnabled(false);
    		mPwdEdit.setEnabled(false);
    		break;
    	case 5:
    		if( bMailPwdIsOk && bMailNameIsOk){
        	    mSigninBtn.setEnabled(true);
        		mSigninBtn.setClickable(true);    			
    		}else{
        	    mSigninBtn.setEnabled(false);
        		mSigninBtn.setClickable(false);    			
    		}
    		mSigninBtn.setText(R.string.internet_discovery_sign_in);
    		bt_status=BT_LOGIN;
    		mProBar.setVisibility(View.GONE);
    		// error code 4: the credentials were rejected
    		if(4 == mErrorCode){
    			mSignStText.setText(R.string.internet_discovery_sign_failed);
    		}else{
    			mSignStText.setText(R.string.internet_discovery_sign_network_failed);
    		}
    		mSignStText.setTextColor(Color.RED);
    		mEmailBtn.setEnabled(true);
    		mEmailBtn.setClickable(true);
    		mEmailEdit.setEnabled(true);
    		mPwdEdit.setEnabled(true);
    		break;
    	case 7:
    		mSigninBtn.setEnabled(false);
    		mSigninBtn.setClickable(false);
    		mSigninBtn.setText(R.string.cancel_button);
    		bt_status=BT_CANCEL;
    		mProBar.setVisibility(View.VISIBLE);
    		mSignStText.setText(R.string.internet_discovery_sign_verify);
    		mSignStText.setTextColor(Color.BLACK);
    		mEmailBtn.setEnabled(false);
    		mEmailBtn.setClickable(false);
    		mEmailEdit.setEnabled(false);
    		mPwdEdit.setEnabled(false);
    		break;
    	}    	
    }

    @Override
    public void onStop() {
    	// This must stay paired with the registration in onStart: unregistering a receiver that is
    	// not registered throws IllegalArgumentException.
    	getActivity().unregisterReceiver(mReceiver);
    	
    	super.onStop();
    }
    
    @Override
    public void onStart() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BC_XF_ST_UPDATE");
		getActivity().registerReceiver(mReceiver, intentFilter);
		
    	// Broadcasts sent while the fragment was stopped were missed, so the view is first synced
    	// from the polled status.
    	viewUpdate(mXFAccess.getStatus());

    	super.onStart();
	}

    protected BroadcastReceiver mReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(intent.getAction().equals("BC_XF_ST_UPDATE")){	
				// A broadcast without a Status extra is treated as 2, which viewUpdate shows as
				// the editable sign-in state.
				int status = intent.getIntExtra("Status", 2);
				if ( 5 == status ){
					mErrorCode = intent.getIntExtra("ErrorCode", 0);
				}
				viewUpdate(status);
			}
		}
    };
    
	@Override
	public void onDestroyView() {
        try {
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// This hides the soft keyboard as the view is torn down; any exception, such as a
			// missing view or window token, is ignored.
			imm.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
		
		super.onDestroyView();
	}
	
}
