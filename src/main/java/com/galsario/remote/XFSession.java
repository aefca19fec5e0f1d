/*
 * Keeps one process-wide login session for a native Jingle account and reports its state to the
 * app by broadcast. getInstance builds it once, moving any legacy stored password to the enhanced
 * store, and registers the session as its own observer, so each setStatus not suppressed by
 * mSkipNotify ends in update sending a BC_XF_ST_UPDATE intent. XFLogin and XFLogout set a status
 * at once and send the blocking native calls to a HandlerThread as messages 0 and 1, or retry
 * login each second on a Timer until the status settles. A listener thread polls native status
 * beans, which saveStatus maps to the codes named by getSTName.
 */
package com.galsario.remote;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.galsario.remote.bean.XFStatusBean;
import com.galsario.remote.net.NetworkHelper;
import com.galsario.remote.security.Coder;
import com.galsario.remote.security.CryptoObfuscator;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.ThreadHelper;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class XFSession extends Observable implements Observer{
	private static final String TAG = "XF";
	
	private static final boolean DEBUG = false;
	
	private static XFSession mInstance = null;
	private final Context mContext;
	/**
	 * Its single thread runs the delayed LoginServer retries, one second apart.
	 */
	private final Timer timer = new Timer();
	private static STListener mStListener = null;
	
	class XFHandler extends Handler {
		public XFHandler() {
			super();
		}
		public XFHandler(Looper looper) {
			super(looper);
		}
		
	    /**
	     * Runs on XFHandlerThread, so the native login (what 0) and logout (what 1) calls block
	     * that thread and not the caller.
	     */
	    public void handleMessage(Message msg) {
	    	switch (msg.what) {
	    	case 0: {
	    		nativeLogin();
	    	}
	    	break;
	    	case 1: {
	    		nativeLogout();
	    	}
	    	break;	    	
	    	default:
	    		break;
	    	}
	    	
	    	super.handleMessage(msg);	        
	    }          
	}
	
	/**
	 * Turns native status reporting on before polling and off in onClose; each polled bean goes to
	 * the synchronized statusUpdate, so status handling is serialized with XFLogin and XFLogout.
	 */
	private class STListener extends ThreadHelper {
		@Override
		public void run() {
			XFStatusBean stBean;
			enableSTListener(true);
			while (!isHalt()) {
				stBean = JNILib.nativeGetJingleStatus();
				statusUpdate(stBean);
			}
		}
		
		protected void onClose() {			
			enableSTListener(false);
		}
	}
	
	/**
	 * Filled by getAccount and read by nativeLogin on the handler thread; a failed lookup leaves
	 * the previous values.
	 */
	private static String mEmail = null;
	private static String mPasswd = null;
	
	private static boolean mUILogout = false;
	/**
	 * Set once a native logout is queued and cleared by the quit status; while set, error statuses
	 * only re-queue the logout.
	 */
	private static boolean mPerformLogout = false;
	/**
	 * While true, setStatus changes mLoginSt without broadcasting.
	 */
	private static boolean mSkipNotify = false;
	
	private static int mLoginErr = 0;
	private static int mLoginSt;
	private static XFHandler mHandler = null;
	
	private XFSession(Context context) {
		mContext = context;
		mEmail = null;
		mPasswd = null;
		mUILogout = false;
		mPerformLogout = false;
		mSkipNotify = false;
		mLoginErr = 0;
		// Starting at 2 (LOGIN_ST_LOGOUT) lets the first XFLogin queue the native login directly.
		mLoginSt = 2;
		
		HandlerThread handlerThread = new HandlerThread("XFHandlerThread");
		handlerThread.start();
		mHandler = new XFHandler(handlerThread.getLooper());
		
		AESCryptoUpdate();
	}
	
	public synchronized static XFSession getInstance(Context context) {
		if(null == mInstance) {
			mInstance = new XFSession(context);
			// Self-observation turns every notifying setStatus into a broadcast through update.
			mInstance.addObserver(mInstance);
		}
		
		return mInstance;
	}
	
	public void closeSTListener() {
		mStListener.close();
		mStListener = null;
	}
	
	/**
	 * Only creates a listener when none exists, so repeated calls do not start extra polling
	 * threads.
	 */
	public void startSTListener() {
		if(mStListener == null) {
			mStListener = new STListener();
			mStListener.start();
		}
	}
	
	public int getStatus() {
		return mLoginSt;
	}
	
	public void setStatus(int st) {
		mLoginSt = st;
		
		if(!mSkipNotify) {
			// notifyObservers delivers nothing unless setChanged was called first.
			setChanged();                
	        notifyObservers(mLoginSt);
		}		
	}
	
	@Override
	public void update(Observable observable,  Object data) {
		Intent intent = new Intent("BC_XF_ST_UPDATE");
		Bundle bundle = new Bundle();
		
		bundle.putInt("Status", mLoginSt);
		
		if(5 == mLoginSt) {
			 bundle.putInt("ErrorCode", mLoginErr);
		}
		
		intent.putExtras(bundle);
		mContext.sendBroadcast(intent);		
	}
	
	private void setAccountInfo(String email, String passwd) {
		mEmail = email;
		mPasswd = passwd;
	}
	
	// Migrates a password stored with the legacy AES key to the enhanced storage
	private void AESCryptoUpdate() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		String encryPwd = settings.getString("SP_KEY_XF_PWD", "");
		
		if(!TextUtils.isEmpty(encryPwd)) {
			String decryPwd = null;
			
			try {
				decryPwd = Coder.AESEncryptor.decrypt("AES_KEY_PLACEHOLDER", encryPwd);
			} catch (Exception e) {
			}
			
			if(!TextUtils.isEmpty(decryPwd)) {
				String newEncryPwd = CryptoObfuscator.getInstance(mContext).encrypt(decryPwd);
				settings.edit().putString("SP_KEY_XF_PWD_ENHANCED", newEncryPwd).commit();
			}
			
			// Cleared in every case, so a stored legacy value goes through migration only once.
			settings.edit().putString("SP_KEY_XF_PWD", "").commit();
		}
	}
	
	/**
	 * Returns true only when both the email and the decrypted password are non-empty, and then
	 * stores them for nativeLogin.
	 */
	private boolean getAccount() {
		boolean found = false;
		String decryPwd = null;
		SharedPreferences settings = Common.getDefaultPrefs(mContext);		
		String email = settings.getString("SP_KEY_XF_EMAIL", "");
		String encryPwd = settings.getString("SP_KEY_XF_PWD_ENHANCED", "");
		
		if(!TextUtils.isEmpty(email) && !TextUtils.isEmpty(encryPwd)) {
			try {
				decryPwd = CryptoObfuscator.getInstance(mContext).decrypt(encryPwd);
			} catch (Exception e) {
				Log.e(TAG, "decrypt:" + e.toString());
			}
		}
		
		if(!TextUtils.isEmpty(email) && !TextUtils.isEmpty(decryPwd)) {
			setAccountInfo(email, decryPwd);
			found = true;
		}
		
		return found;
	}
	
	/**
	 * When already logged out this only re-broadcasts status 2; otherwise it shows 6
	 * (LOGIN_ST_LOGOUTING) and queues the native logout. mSkipNotify is cleared first so the
	 * change is broadcast.
	 */
	public synchronized void XFLogout() {
		mUILogout = true;
		mSkipNotify = false;	
		
		if(2 == mLoginSt) {
			setStatus(2);
		} else {	//!!! XF_logout in "login" thread, instead ui thread
			mPerformLogout = true;		
			setStatus(6);
			mHandler.sendMessage(mHandler.obtainMessage(1));
		}
	}
	
	/**
	 * Does nothing without a stored account. If called during status 6, LoginServer retries each
	 * second until the quit status maps to 2, then sets 7 and queues message 0.
	 */
	public synchronized void XFLogin() {
		boolean hasAccount;

		hasAccount = getAccount();
		
		if (hasAccount) {
			mUILogout = false;
			if (4 == mLoginSt) {
				setStatus(4);
			} else {
				if (2 != mLoginSt) {
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							LoginServer();
						}

					}, 1000);
				} else { // !!! XF_login in "login" thread, instead ui thread
					setStatus(7);
					mHandler.sendMessage(mHandler.obtainMessage(0));
				}
			}
		}
	}	
	
	private synchronized void LoginServer() {
		boolean hasAccount;
		
		if(!mUILogout) {	// a UI logout stops queued auto-login retries
			hasAccount = getAccount();
			
			if(hasAccount) {
				if (4 != mLoginSt) {
					if (2 != mLoginSt) {
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								LoginServer();
							}

						}, 1000);
					} else { //!!! XF_login in "login" thread, instead ui thread
						setStatus(7);
						mHandler.sendMessage(mHandler.obtainMessage(0));
					}
				}
			}
		}
	}
	
	private void LogoutServer() {
		// No-op when already logged out; otherwise the same steps as the non-idle branch of
		// XFLogout.
		if(2 != mLoginSt) {
			mPerformLogout = true;
			setStatus(6);
			mHandler.sendMessage(mHandler.obtainMessage(1));
		}	
	}
	
	private void nativeLogin() {
		JNILib.nativeJingleLogin(mEmail, mPasswd);
	}
	
	private void nativeLogout() {
		JNILib.nativeJingleLogout();
	}
	
	private void enableSTListener(boolean flag) {
		if(flag) {
			JNILib.nativeSetOption(7, 1);
		} else {
			JNILib.nativeSetOption(7, 0);			
		}
	}
	
	public static String getSTName(int st) {
		String strName = "LOGIN_ST_NONE";
		
		// Unknown codes fall back to LOGIN_ST_NONE, the same as 0.
		switch(st) {
		case 0:
			strName = "LOGIN_ST_NONE";
			break;
		case 1:
			strName = "LOGIN_ST_CANCEL";
			break;
		case 2:
			strName = "LOGIN_ST_LOGOUT";
			break;
		case 3:
			strName = "LOGIN_ST_LOGGING";
			break;
		case 4:
			strName = "LOGIN_ST_LOGINED";
			break;
		case 5:
			strName = "LOGIN_ST_LOGERR";
			break;	
		case 6:
			strName = "LOGIN_ST_LOGOUTING";
			break;
		case 7:
			strName = "LOGIN_ST_LOGGING_FIXME";
			break;
		case 8:
			strName = "LOGIN_ST_START";
			break;
		default:
			strName = "LOGIN_ST_NONE";
			break;
		}

		return strName;
	}
	
	// Maps a native status to a login status; unknown ones keep the current status
	private void saveStatus(int st) {
		// For example, native 4 becomes 5 (LOGIN_ST_LOGERR) and native 7 becomes 2; setStatus runs
		// even when the value is unchanged, so observers hear it again.
		int loginStatus = mLoginSt;
		
		switch (st) {
		case 1:
			loginStatus = 8;
			break;
		case 2:
			loginStatus = 3;
			break;
		case 3:
			loginStatus = 4;
			break;	
		case 4:
			loginStatus = 5;
			break;	
		case 7:
			loginStatus = 2;
			break;			
		default:
			break;
		}	
		
		setStatus(loginStatus);
	}
	
	/**
	 * Native codes other than 1, 2, 3, 4 and 7 are ignored; code 1 clears mSkipNotify so
	 * notifications resume once a new login starts.
	 */
	private synchronized void statusUpdate(XFStatusBean stBean) {	
		switch(stBean.getStatus()) {
		case 1:
			mSkipNotify = false;
			saveStatus(stBean.getStatus());
			break;
			
		case 2:
			saveStatus(stBean.getStatus());
			break;
			
		case 3:
			stHandleLogged(stBean);
			break;
			
		case 4:
			stHandleError(stBean);
			break;
			
		case 7:
			stHandleQuit(stBean);
			break;
			
		default:
			break;
		}
	}
	
	private void stHandleLogged(XFStatusBean stBean) {
		saveStatus(stBean.getStatus());
	}
	
	/**
	 * Error code 0 is ignored. Codes 4, 200, 202 and 204 log out and record the error, and later
	 * statuses are silenced. Any other code logs out and retries login silently.
	 */
	private void stHandleError(XFStatusBean stBean) {
		boolean skipLogoutNotify = false;
		boolean isNetworkAlive = false;
		boolean isLogout = false;
		boolean isLogin = false;
		int errCode = stBean.getErrorCode();
		
		if(0 != errCode) {
			if(mPerformLogout) {
				// a logout is already in progress
				LogoutServer();
			} else {
				switch (errCode) {
				case 0:
					break;
				case 4:
				case 200:
				case 202:
				case 204:
					isLogout = true;
					mLoginErr = errCode;
					skipLogoutNotify = true;
					break;
				default:
					isLogout = true;
					isLogin = true;
					// Set before saveStatus, so the resulting status 5 is not broadcast either.
					mSkipNotify = true;
					break;
				}
					
				// For the recorded-error codes this broadcast still goes out, with the error code,
				// because mSkipNotify is only set afterwards.
				saveStatus(stBean.getStatus());	
				
				// Checked after saveStatus, so a dead network changes only the later steps: no
				// login retry, error recorded, notifications silenced.
				isNetworkAlive = NetworkHelper.isNetworkAvailable(mContext);
				if(!isNetworkAlive) {
					isLogin = false;
					isLogout = true;
					mLoginErr = errCode;
					skipLogoutNotify = true;
				}
				
				if(skipLogoutNotify) {
					mSkipNotify = true;
				}
				
				if(isLogout) {
					LogoutServer();
				}
				
				if(isLogin) {
					// LogoutServer has just set status 6, so LoginServer schedules a one-second
					// retry rather than logging in at once.
					LoginServer();
				}	
			}
		}
	}
	
	private void stHandleQuit(XFStatusBean stBean) {
		// Clearing the flag lets later error statuses go through the normal error handling.
		if(mPerformLogout) {
			mPerformLogout = false;
		}
		
		saveStatus(stBean.getStatus());
	}
}
