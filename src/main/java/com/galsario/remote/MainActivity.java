/*
 * Lists saved and discovered remote servers, lets the user add, edit, delete and refresh them, and
 * drives a connection to a chosen server before handing the live session to DesktopActivity. A tap
 * or a reconnect goes through clickConnectToServer, whose helper thread waits for the previous
 * SessionConnectThread and then starts a new one. That thread waits for JNILib to report an idle
 * session, may handshake, checks for a password, connects, and posts the outcome back to the UI
 * thread through mHandler. The flag mSessionST is shared between the UI thread and the worker
 * threads so that posted results are dropped after a cancel. When DesktopActivity returns,
 * onActivityResult stops the session, records benchmark figures for tracking and may reconnect on
 * its own.
 */
package com.galsario.remote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.ServerStatusBean;
import com.galsario.remote.dialog.InputPasswordDialog;
import com.galsario.remote.dialog.SimpleAlertDialog;
import com.galsario.remote.flurry.FlurryAgentWrapper;
import com.galsario.remote.net.HttpsClient;
import com.galsario.remote.net.NetworkHelper;
import com.galsario.remote.pad.thd.R;
import com.galsario.remote.player.AudioRunner;
import com.galsario.remote.player.DesktopActivity;
import com.galsario.remote.preference.RemoteAbout;
import com.galsario.remote.preference.RemotePreference;
import com.galsario.remote.provider.Remote;
import com.galsario.remote.security.Coder;
import com.galsario.remote.tracking.TrackingAgent;
import com.galsario.remote.tracking.TrackingEntryConnection;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.ThreadHelper;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

public class MainActivity extends Activity {
	private static final String TAG = "IRISMain";
	private static final boolean DEBUG = false;
	
	public static final int MENU_ITEM_CONNECT = Menu.FIRST;
	public static final int MENU_ITEM_EDIT = Menu.FIRST + 1;
	public static final int MENU_ITEM_DELETE = Menu.FIRST + 2;
	private ServerListView listView;
	
	/**
	 * Read only in onCreate: when true, a fresh launch may show the rating dialog through
	 * doCheckRating.
	 */
	private final boolean bAskForRating = true;
	private final boolean bCheckExpire = false;
	private final boolean bCheckUpdate = false;
	
	private AudioRunner mAudio;
	
	private final SessionContext.VideoMode mVideoMode = new SessionContext.VideoMode();
	
	/**
	 * Read by doSessionDisplay: while false, a finished connect stops the JNILib session and shows
	 * a toast instead of opening the desktop screen.
	 */
	private boolean bLicenseCheckSucceed = true;
	
	/**
	 * Together with the internet discovery switch and a non-null mXFAccess, decides whether a
	 * connectivity broadcast that finds a network triggers XFLogin.
	 */
	private boolean bAutoLogin = true;
	
	/**
	 * Set right after the connectivity receiver is registered and cleared by the first broadcast
	 * that finds a network, so that this first broadcast does not repeat the handshake onResume
	 * already runs.
	 */
	private boolean bRegisterWifi = false;
	/**
	 * True between onResume and onStop; the connectivity receiver only handshakes while the list
	 * is on screen.
	 */
	private boolean bVisible = false;
	/**
	 * Session-live flag shared by the UI thread and SessionConnectThread: set true once the native
	 * session is idle, set false by the cancel button. Every posted result checks it inside a
	 * synchronized block before touching dialogs or the list.
	 */
	private Boolean mSessionST = false;
	/**
	 * Tap counter read by the helper threads in clickConnectToServer and bumped again by the
	 * cancel button, so a waiting helper sees a different value and starts nothing.
	 */
	private volatile double mSessionID = 0;
	/**
	 * One-shot flag set from outside; doThreadConnect skips the handshake while it is true and
	 * clears it after each attempt.
	 */
	private boolean mSkipHandshake = false;
	
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from
	 * worker threads run on the UI thread.
	 */
	private Handler mHandler = new Handler();
		
	private XFSession mXFAccess;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialises the JNILib client before any other JNILib call in this activity; onDestroy
		// closes it with nativeClientClose.
		JNILib.nativeClientInit();
		mSettings = Common.getDefaultPrefs(getApplicationContext());
		
		Intent intent = getIntent();
		// A launch without data gets the server table URI, which every later query, insert, update
		// and delete here builds on; only this case may ask for a rating.
		if (intent.getData() == null) {
			intent.setData(Remote.Servers.CONTENT_URI);
			if (bAskForRating)
				doCheckRating();
		}
		setContentView(R.layout.main);
		findView();
		initView();
		
		//Application initialization
		JNILib.nativeSetContext(this.getBaseContext());
		
		//Get metrics
		DisplayMetrics metrics = new DisplayMetrics();
		// The default display metrics are stored in Common for code that sizes itself from the
		// screen.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Common.setDisplayMetrics(metrics);
		
		//Connectivity listener
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Paired with unregisterReceiver in onDestroy; the receiver refreshes discovery when
		// connectivity changes.
		registerReceiver(sReceiver, filter);
		bRegisterWifi = true;
		
		TrackingAgent.initAgent(getApplicationContext(), "STRD09");
		
		//Internet discovery
		if(Common.isEnableInternetDiscovery()){
			mXFAccess = XFSession.getInstance(getApplicationContext());
			if(mXFAccess != null){
				mXFAccess.startSTListener();
			}
		}
	}
	
	/**
	 * Builds the eight tracking strings for JNILib from the device id, package name and
	 * versionName, with versionName left empty when the package lookup fails. It runs inside
	 * doSessionConnect before each connect attempt.
	 */
	private void initTrackingParam() {
		String version = "";
		try {
			PackageManager pm = getPackageManager();
			String pn = getPackageName();
			PackageInfo pi = pm.getPackageInfo(pn, 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
		}
		String email = "";
		String[] params = new String[8];
		params[0] = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		params[1] = getPackageName();
		params[2] = version;
		params[3] = String.valueOf(2);
		params[4] = "0000000000000000";
		params[5] = (email.length() == 0) ? "" : mSettings.getString("SP_KEY_XF_EMAIL", "");
		params[6] = (email.length() == 0) ? "" : email;
		params[7] = Common.getFlurryKey();
		JNILib.nativeInitTrackingParam(params);
	}
	
	private void findView() {
		listView = (ServerListView)findViewById(R.id.list_view);
	
	}
	
	/**
	 * Taps on a list item arrive through doHandshakeBeforeConnect and start a connect with no
	 * reconnect options, the same path the context menu's connect item uses.
	 */
	private void initView() {
		
		listView.setDividerHeight(0);
		listView.setListViewListener(new ServerListView.ListViewListener() {
			
			@Override
			public void doHandshakeBeforeConnect(ServerBean mb) {
				clickConnectToServer(mb, null);
				
			}
		});
		
		listView.setOnCreateContextMenuListener(this);
		
		findViewById(R.id.help_layout_area).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showHelpPage();
				
			}
		});
	}

	private void showHelpPage() {
		Intent moreDetail = new Intent(this, RemoteAbout.class);
		Bundle bundle = new Bundle();
		bundle.putString("data", "help");
		moreDetail.putExtras(bundle);
		startActivity(moreDetail);
		
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = null;
        try {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            
        } catch (ClassCastException e) {
            Log.e(TAG, "MainActivity::onCreateContextMenu exception:" + e.toString());
            return;
        }

        try {
        	ServerBean mb = (ServerBean)listView.getAdapter().getItem(info.position);
        	if (mb != null) {
				menu.setHeaderTitle(mb.getMacName());
				menu.add(0, MENU_ITEM_CONNECT, 0, R.string.contextmenu_connect);
				menu.add(0, MENU_ITEM_EDIT, 1, R.string.contextmenu_edit);
				
				// Only entries with a non-negative id have a database row; saveIntoDB treats a
				// negative id as not yet stored, so those entries get no delete item.
				if (mb.getId() > -1)
					menu.add(0, MENU_ITEM_DELETE, 2, R.string.delete);
			}
        } catch (Exception ex) {
            Log.e(TAG, "MainActivity::onCreateContextMenu exception:" + ex.toString());
        }

	}
	
	private boolean isRefreshing = false;
	/**
	 * Connect and edit act at once; delete first asks for confirmation, then removes the row
	 * through the content resolver and drops the same id from the list view.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		AdapterView.AdapterContextMenuInfo info;
        final ServerBean macBean;
        
        try {
        	info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        }
        catch (ClassCastException e) {
        	Log.e(TAG, "MainActivity::onContextItemSelected " + e.toString());
            return false;
        }
        
        // The bean is final so the confirm button's listener can read it after this method has
        // returned.
        macBean = (ServerBean)listView.getAdapter().getItem(info.position);
        
		switch(item.getItemId()) {
			case MENU_ITEM_CONNECT:
				clickConnectToServer(macBean, null);
				break;
			case MENU_ITEM_EDIT:
				editServer(macBean);
				break;
			case MENU_ITEM_DELETE:
				new AlertDialog.Builder(this)
					.setMessage(R.string.confirm_delete)
					.setTitle(R.string.delete)
					.setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
				
						public void onClick(DialogInterface dialog, int whichButton) {
							long id = macBean.getId();
							// The row URI is the server table URI with the bean id appended, the
							// same form editServer and saveIntoDB use.
							Uri noteUri = ContentUris.withAppendedId(getIntent().getData(), macBean.getId());
							getContentResolver().delete(noteUri, null, null);
							listView.deleteFromDBList(id);
						}
					})
					.setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							;
						}
					})
					.create().show();
				break;
			default:
				result = false;
				break;
		}
		return result;
	}
	
	/**
	 * While discovery runs, the refresh item shows an inflated progress view instead of its icon;
	 * localDiscoveryServer and MainAsyncTask call invalidateOptionsMenu to swap between the two.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (!isRefreshing) {
			menu.findItem(R.id.menu_refresh).setIcon(R.drawable.ic_menu_refresh);
		} else {
			menu.findItem(R.id.menu_refresh).setActionView(getLayoutInflater().inflate(R.layout.refresh_progressbar, null));
		}
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.option_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch(item.getItemId()) {
		case R.id.menu_add:
			addComputer();
			break;
		case R.id.menu_refresh:
			// Refresh does two things: handshakes the listed servers, then starts a new local
			// discovery scan if none is running.
			doHandshake();
			localDiscoveryServer();
			break;
		case R.id.menu_game_request:
			requestGameByMail();
			break;
		case R.id.menu_contact:
			contactUsByMail();
			break;
		case R.id.menu_settings:
			intent = new Intent(this, RemotePreference.class);
			Bundle bundle = new Bundle();
			// The settings screen is told whether the list holds a dvmtest entry; hasDvmtest gives
			// false before the list view exists.
			bundle.putBoolean("bHasDvmtest", hasDvmtest());
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.menu_share_this:	
			shareThis();
			break;
		case R.id.menu_more:
			intent = new Intent(this, RemoteAbout.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Shares a plain-text message whose link is Common's share prefix followed by this package
	 * name, through the system chooser.
	 */
	private void shareThis() {
		String link = Common.getShareThisPrefixLink() + getPackageName();
		String content = String.format(getString(R.string.share_this_content), link);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_this_subject));
	    intent.putExtra(Intent.EXTRA_TEXT, content);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	    startActivity(Intent.createChooser(intent, getString(R.string.share_this_chooser_title)));
		
	}
	
	/**
	 * Opens a support mail prefilled with device maker, model and OS release, the app label and
	 * version, and blank sections for the user to fill in.
	 */
	private void contactUsByMail() {
		String addr = "support@acme.example";
		String subj = "Acme Viewer";
		String body = getString(R.string.contact_mail_default_body);
		body += "\n\n";
		String phone = Build.MANUFACTURER + " " + Build.MODEL + "/" + Build.VERSION.RELEASE;
		body += String.format(getString(R.string.contact_mail_default_body_client_device), phone);
		body += "\n";
		{
			String version = "*e.g. Acme Viewer v1.9.8.2*";
			try {
				PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
				ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), 0);
				String appName = getPackageManager().getApplicationLabel(ai).toString();
				String fullMode = (Common.isFreeMode()) ? "F" : "" ;
				// The version line is the app label, then versionName with an F appended in free
				// mode, then versionCode after an r; if the package lookup fails the placeholder
				// text and default subject stay.
				version = String.format("%1$s v%2$s r%3$s", appName, 
						pi.versionName+fullMode, pi.versionCode);
				subj = appName;
			} catch (PackageManager.NameNotFoundException e1) {
			}
			body += String.format(getString(R.string.contact_mail_default_body_client_version), version);
		}
		body += "\n";
		body += getString(R.string.contact_mail_default_body_streamer_os);
		body += "\n";
		body += getString(R.string.contact_mail_default_body_streamer_version);
		body += "\n\n";
		body += getString(R.string.contact_mail_default_body_description);
		body += "\n";
		// A mailto SENDTO intent is tried first; if starting it throws, for example because no app
		// handles it, the catch sends the same mail as an rfc822 SEND through a chooser.
		try {
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + addr));
			intent.putExtra(Intent.EXTRA_SUBJECT, subj);
			intent.putExtra(Intent.EXTRA_TEXT, body);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
		} catch(Exception ex) {
			Log.w(TAG, "MainActivity::contactUsByMail " + ex.toString() + " will try ACTION_SEND");
			
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{addr});
			intent.putExtra(Intent.EXTRA_SUBJECT, subj);
			intent.putExtra(Intent.EXTRA_TEXT, body);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(Intent.createChooser(intent, getString(R.string.send_log_text)));
		}
	}
	
	/**
	 * Same two-step mail launch as contactUsByMail, with a fixed subject and a body built only
	 * from string resources.
	 */
	private void requestGameByMail() {
		String addr = "support-games@acme.example";
		String subj = "[Acme Pad] Game feedback";
		StringBuffer body = new StringBuffer();
		
		body.append(getString(R.string.request_game_mail_default_body_content1));
		body.append("\n");
		body.append(getString(R.string.request_game_mail_default_body_content2));
		body.append("\n\n");
		body.append(getString(R.string.request_game_mail_default_body_game_name));
		body.append("\n");
		body.append(getString(R.string.request_game_mail_default_body_comments));
		body.append("\n");
		
		try {
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + addr));
			intent.putExtra(Intent.EXTRA_SUBJECT, subj);
			intent.putExtra(Intent.EXTRA_TEXT, body.toString());
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
		} catch(Exception ex) {
			Log.w(TAG, "MainActivity::requestGameByMail " + ex.toString() + " will try ACTION_SEND");
			
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{addr});
			intent.putExtra(Intent.EXTRA_SUBJECT, subj);
			intent.putExtra(Intent.EXTRA_TEXT, body.toString());
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(Intent.createChooser(intent, getString(R.string.send_log_text)));
		}
	}
	
	/**
	 * Inserts or updates one server row and mirrors the change in the list view; any failure is
	 * only logged, so the list may not change.
	 */
	public void saveIntoDB(ServerBean macBean) {
		// A save type of -1 means unset; it takes the bean's work type before the row values are
		// built.
		if (-1 == macBean.getMacSaveType()) {
			macBean.setMacSaveType(macBean.getMacWorkType());
		}
		try {
			Cursor cur = managedQuery(getIntent().getData(), Remote.Servers.PROJECTION, "_id=?", 
					new String[]{ String.valueOf(macBean.getId())}, Remote.Servers.DEFAULT_SORT_ORDER);
				
			// A negative id with no matching row means a new server: the insert result gives the
			// id, so if the returned URI path is servers/7 the bean gets id 7 from the second path
			// segment.
			if (macBean.getId() < 0 && cur.getCount() == 0) {
				Uri uri = getContentResolver().insert(getIntent().getData(), macBean.getCV(Common.isEnableDBCrypt()));
				macBean.setId(Long.parseLong(uri.getPathSegments().get(1)));
				listView.addToDBList(macBean);
			} else {
				Uri noteUri = ContentUris.withAppendedId(getIntent().getData(), macBean.getId());
				getContentResolver().update(noteUri, macBean.getCV(Common.isEnableDBCrypt()), null, null);
				listView.updateToDBList(macBean);
			}
		} catch (Exception ex) {
			Log.e(TAG, "MainActivity::saveIntoDB " + ex.toString());
		}
		
	}
	
	/**
	 * Opens the editor in insert mode on the server table URI; the outcome comes back in
	 * onActivityResult under REQUEST_EDIT_SERVER.
	 */
	public void addComputer() {
		Intent intent = new Intent(Intent.ACTION_INSERT, getIntent().getData());
		intent.setPackage(getPackageName());
		startActivityForResult(intent, REQUEST_EDIT_SERVER);
	}
	
	/**
	 * Request codes that onActivityResult switches on; DISCOVERY_TASK is the MainAsyncTask job
	 * type, not a request code.
	 */
	private static final int REQUEST_CONNECT_SERVER = 100;
	
	private static final int REQUEST_EDIT_SERVER = 102;
	
	private static final int DISCOVERY_TASK = 10;
	
	/**
	 * mStartConn is set in doSessionConnect just before the JNILib connect call; startDisplay and
	 * fillBenchmarkToTracker measure setup times from it.
	 */
	private Date mStartConn;
	private Date mEndConn;
	/**
	 * Opens the editor on this server's row URI, passing the bean itself as the macbean extra so
	 * the editor gets its current values.
	 */
	public void editServer(ServerBean macBean) {
		Uri uri = ContentUris.withAppendedId(getIntent().getData(), macBean.getId());
		Intent intent = new Intent(Intent.ACTION_EDIT, uri);
		intent.setPackage(getPackageName());
		Bundle bundle = new Bundle();
		bundle.putSerializable("macbean", macBean);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_EDIT_SERVER);
	}
	
	/**
	 * isRefreshing keeps discovery scans from overlapping: a second call while one runs does
	 * nothing. With no network the flag is cleared and the menu redrawn so no spinner stays up.
	 */
	public void localDiscoveryServer() {
		if (NetworkHelper.isNetworkAvailable(this)) {
			if (!isRefreshing) {
				isRefreshing = true;
				try {
					invalidateOptionsMenu();
				} catch(Exception e) {
				}
				listView.reconServerList();
				// The scan runs on a background thread; onPostExecute clears isRefreshing on the
				// UI thread when it ends.
				new MainAsyncTask().execute(DISCOVERY_TASK);
			}
		} else {
			isRefreshing = false;
			try {
				invalidateOptionsMenu();
			} catch(Exception e) {
			}
		}
	}
	
	/**
	 * One task class for background jobs chosen by an integer; only DISCOVERY_TASK does anything.
	 */
	class MainAsyncTask extends AsyncTask<Integer, Void, Integer> {
		private int type;

		@Override
		protected Integer doInBackground(Integer... params) {
			// The job type is kept in a field because onPostExecute receives only the null result,
			// not the parameters.
			type = params[0];
			switch (type) {
			case DISCOVERY_TASK:
				doProbeServer();
				break;
			default:
				break;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			switch (type) {
			case DISCOVERY_TASK:
				// After the scan, the spinner is turned back into the refresh icon and, with
				// internet discovery on, the list starts its own thread for the extra info.
				isRefreshing = false;
				invalidateOptionsMenu();
				if(Common.isEnableInternetDiscovery()){
					listView.startGetJingleInfoThread();
				}	
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Walks every network interface and hands each usable IPv4-style local address, as an int, to
	 * JNILib's probe; any exception ends the walk and is only logged.
	 */
	private static void doProbeServer() {
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLinkLocalAddress() && !inetAddress.isLoopbackAddress() && inetAddress.isSiteLocalAddress()) {
						int ip = (int)NetworkHelper.ipToInt(inetAddress.getHostAddress().toString());
						JNILib.nativeProbeServer(ip, 8);
					}
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "MainActivity::doProbeServer " + ex.toString());
		}
	}
	
	/**
	 * Result codes stored in ServerInfoBean.mAuthResult; all but FAIL_RESULT_SVR_UPG come from
	 * JNILib's connect call, and that one is set in doSessionConnect.
	 */
	private static final int PASS_RESULT = 0;
	private static final int FAIL_RESULT_BAD_PASSWORD = 1;
	private static final int FAIL_RESULT_SVR_BUSY = 2;
	private static final int FAIL_RESULT_CONNECT = 3;
	private static final int FAIL_RESULT_USER_CANCEL = -1;
	private static final int FAIL_RESULT_SVR_UPG = -98;
	private static final int FAIL_RESULT_VERIFY = -99;
	private SharedPreferences mSettings = null;
	/**
	 * Copy of the last server a connect was started for; the reconnect paths and the saved
	 * instance state use it.
	 */
	private ServerBean mCurrentServerBean;
	
	//start display
	public void startDisplay(ServerInfoBean info, ServerBean mb) {
		
		// Runs on the UI thread with the connect result. On failure the progress dialog is closed
		// first; on success it stays up until the desktop screen has been started.
		if(info.mAuthResult != PASS_RESULT){
			try {
				dismissDialog(R.id.DIALOG_PROGRESS);
			} catch (Exception e) { 
			}
		}
		
		switch (info.mAuthResult) {
		case PASS_RESULT:			
			mEndConn = new Date();
			// Network setup time in milliseconds from the connect call to this point: a start of
			// 10,000 and an end of 12,500 give 2500.
			long between = (mEndConn.getTime() - mStartConn.getTime()) ;
			TrackingAgent.getConnection().setSessSetupNet(String.valueOf(between));
			TrackingAgent.getConnection().setServerUUID(mb.getMacUid());
			FlurryAgentWrapper.logEvent("CONNECT-SUCCESSFUL", null, true);
			Bundle bundle = new Bundle();
			bundle.putString("server_name", mb.getMacName());
			bundle.putSerializable(ServerInfoBean.class.getCanonicalName(), info);
			Intent intent = new Intent(this, DesktopActivity.class);
			intent.putExtras(bundle);
			// A single AudioRunner is started for the session and kept until onActivityResult
			// closes it when the desktop screen returns.
			if (mAudio == null) {
				mAudio = new AudioRunner();
				mAudio.start();
			}
			startActivityForResult(intent, REQUEST_CONNECT_SERVER);
			try {
				dismissDialog(R.id.DIALOG_PROGRESS);
			} catch (Exception e) { 
			}
			break;
		// A wrong password reopens the password dialog for the same server, with the
		// wrong-password hint passed in args.
		case FAIL_RESULT_BAD_PASSWORD:
			FlurryAgentWrapper.logEvent("TRYAUTH-WRONG_PASSWORD");
			Bundle args1 = new Bundle();
			args1.putSerializable("macbean", mb);
			args1.putInt("hintType", R.id.DIALOG_WRONG_PASSWORD);
			showDialog(R.id.DIALOG_INPUT_PASSWORD, args1);
			break;
		case FAIL_RESULT_SVR_BUSY:
			FlurryAgentWrapper.logEvent("TRYAUTH-SERVER_BUSY");
			Toast.makeText(this, getString(R.string.server_busy), Toast.LENGTH_SHORT).show();
			break;
		case FAIL_RESULT_VERIFY:
			FlurryAgentWrapper.logEvent("TRYAUTH-CONNECT_FAILED");
			Toast.makeText(this, getString(R.string.verify_failed), Toast.LENGTH_SHORT).show();
			break;
			
		case FAIL_RESULT_SVR_UPG:
			showDialog(R.id.DIALOG_STREAMER_NEED_UPGRADE);
			FlurryAgentWrapper.logEvent("TRYAUTH-STREAMER_NEED_UPGRADE");
			break;
		case FAIL_RESULT_USER_CANCEL:
			FlurryAgentWrapper.logEvent("TRYAUTH-CONNECT_CANCEL");
			break;
		case FAIL_RESULT_CONNECT:
			FlurryAgentWrapper.logEvent("TRYAUTH-CONNECT_FAILED");
			Toast.makeText(this, getString(R.string.connect_failed), Toast.LENGTH_SHORT).show();
			break;
		default:
			FlurryAgentWrapper.logEvent("TRYAUTH-OTHER_ERROR");
			Toast.makeText(this, getString(R.string.connect_failed), Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	/**
	 * Called from outside to make the next connect skip the handshake; doThreadConnect clears it
	 * after one use.
	 */
	public void setSkipHandshake(boolean flag) {
		mSkipHandshake = flag;
	}
	
	/**
	 * Updates the shared live flag and passes its inverse to JNILib option -1: true sends 0 and
	 * false sends 1.
	 */
	private void setSessionLife(Boolean flag) {
		mSessionST = flag;
		JNILib.nativeSetOption(-1, (flag) ? 0 : 1);	
	}
	
	/**
	 * Does nothing for a null bean. The progress dialog is shown at once on the UI thread, while
	 * the wait for the previous connect thread happens on a new helper thread so the UI never
	 * blocks.
	 */
	public void clickConnectToServer(ServerBean mb, ServerStatusBean option) {
		if (mb != null) {
			// Cloned so later edits to the list's bean do not change the server a reconnect will
			// use.
			mCurrentServerBean = (ServerBean)mb.clone();
			showDialog(R.id.DIALOG_PROGRESS);
			// Each tap bumps this counter, and its helper thread keeps the value of its own tap.
			// After waiting for the previous connect thread to finish, only the helper whose value
			// still matches starts a new connect. Two quick taps give values 1 and 2, so the first
			// helper finds 2 after its join and drops out.
			mSessionID++;
			final double tapId = mSessionID;
			Thread connectThread = new Thread(new Runnable() {
				public void run() {
					try {
						// mConnThread starts as a never-started thread, so the first join returns
						// at once.
						mConnThread.join();
					} catch (Exception e1) {
						Log.e(TAG, "MainActivity::clickConnectToServer ConnectSessionThread Join:" + e1.toString());
					}
					if(mSessionID == tapId) {
						//we are the latest one, connect it.
						try {
							mConnThread = new SessionConnectThread();
							mConnThread.init(mb, option);
							mConnThread.start();
						} catch (Exception e) {
						}
					}
				}
			});
			connectThread.start();
		}
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CONNECT_SERVER:
			FlurryAgentWrapper.endTimedEvent("CONNECT-SUCCESSFUL");
			// Counts finished sessions in the TIMES preference; doCheckRating reads it on a later
			// launch.
			int i = mSettings.getInt("TIMES", 0);
			mSettings.edit().putInt("TIMES", i+1).commit();
			(new Thread(new Runnable() {
				public void run() {
					JNILib.nativeSessionStop();
				}
			})).start();
			if (mAudio != null) {
				mAudio.close();
				mAudio = null;
			}
			try {
				dismissDialog(R.id.DIALOG_PROGRESS);
			} catch (Exception e) { 
			}
			// RESULT_OK from the desktop screen is treated as a dropped connection: the tracking
			// status becomes Error and, if a network exists, the user is asked whether to retry.
			if (resultCode == RESULT_OK) {
				TrackingAgent.getConnection().setStatus("Error");
				if (NetworkHelper.isNetworkAvailable(this))
					showDialog(R.id.DIALOG_CONNECTION_LOST);
			} else if (resultCode == RESULT_CANCELED) {
				TrackingAgent.getConnection().setConnType("1");
				ServerStatusBean option = new ServerStatusBean();
				option.setNeedDelay(true);
				option.setNeedReconnect(true);
				clickConnectToServer(mCurrentServerBean, option);
			} else if (resultCode == 203) {
				TrackingAgent.getConnection().setStatus("Success");
				TrackingAgent.getConnection().setResultCode("0");
			}
			// Tracking the benchmark is best effort; any exception, including a missing start
			// time, is swallowed.
			try {
				fillBenchmarkToTracker();
			} catch (Exception e) {
			}
			break;
		case REQUEST_EDIT_SERVER:
			// The editor returns ret, action and the edited bean; the row at the returned URI
			// supplies the database id the list entry needs.
			if (data != null) {
				Bundle bundle = data.getExtras();
				boolean bRet = bundle.getBoolean("ret");
				if (bRet) {
					String action = bundle.getString("action");
					ServerBean macBean = (ServerBean)bundle.getSerializable("macbean");
					try {
						Cursor cursor = managedQuery(data.getData(), Remote.Servers.PROJECTION, null, null, null);
						if (cursor.moveToFirst()) {
							ServerBean mb = new ServerBean(cursor, Common.isEnableDBCrypt());
							if("new".equals(action)) {
								macBean.setId(mb.getId());
								// A new entry with save type 0 is added to the list as offline.
								if(macBean.getMacSaveType() == 0)
									macBean.setMacOnline(false);
								listView.addToDBList(macBean);
							} else if("update".equals(action)) {
								macBean.setId(mb.getId());
								listView.updateToDBList(macBean);
							} else if("delete".equals(action)) {
								Uri noteUri = ContentUris.withAppendedId(getIntent().getData(), mb.getId());
								getContentResolver().delete(noteUri, null, null);
								listView.deleteFromDBList(mb.getId());
							}
						}
					} catch (Exception ex) {
						Log.e(TAG, "MainActivity::onActivityResult REQUEST_EDIT_SERVER:" + ex.toString());
					}
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Handshakes the listed servers only when a network is available.
	 */
	public void doHandshake() {
		if (NetworkHelper.isNetworkAvailable(this))
			listView.doHandshake();
	}

	public boolean hasDvmtest() {
		boolean result = false;
		if (listView == null)
			return result;
		return listView.hasDvmtest();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	} 
	
	@Override
    protected void onStart() {
		Log.i("FlurryAgent", "Starting new session");
		FlurryAgentWrapper.onStartSession(this);
        super.onStart();
    }
	
	@Override
    protected void onStop() {
		FlurryAgentWrapper.onEndSession(this);
		bVisible = false;
		super.onStop();
    }
	
	@Override
    protected void onPause() { 
		super.onPause();
    }
	
	/**
	 * Marks the list visible before handshaking so the connectivity receiver sees the right state.
	 */
	@Override
	protected void onResume() {
		bVisible = true;
		doHandshake();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Internet discovery logout and listener shutdown happen only when the activity is really
		// finishing, not on a configuration recreate.
		if (isFinishing() && mXFAccess != null && Common.isEnableInternetDiscovery()){//logout		
				mXFAccess.XFLogout();		
				mXFAccess.closeSTListener();
		}
		JNILib.nativeClientClose(isFinishing());
		listView.destroy();
		unregisterReceiver(sReceiver);
		// The server list cache is cleared and tracking data committed only on a real finish, so a
		// recreated activity keeps its cached list.
		if (isFinishing()) {
			ServerListCache.getInstance().clear();
			TrackingAgent.commit(getApplicationContext());
		}
		super.onDestroy();
	}

	/**
	 * Shows the rating dialog when the user has not turned it off and at least five sessions have
	 * finished, then resets the counter so the next prompt needs five more.
	 */
	private void doCheckRating() {
    	//RATE
    	if (mSettings.getBoolean("ASK_RATING", true) && (mSettings.getInt("TIMES", 0) >= 5)) {
    		showDialog(R.id.DIALOG_RATING);
    		mSettings.edit().putInt("TIMES", 0).commit();
    	}
	}
	
    /**
     * Keeps the last connected server across recreation, so a later reconnect from
     * onActivityResult or the connection-lost dialog still has a bean.
     */
    protected void onSaveInstanceState(Bundle outState) {
    	outState.putSerializable("mCurrentServerBean", mCurrentServerBean);
	    super.onSaveInstanceState(outState);
	}
    
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    mCurrentServerBean = (ServerBean)savedInstanceState.getSerializable("mCurrentServerBean");
	    super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Managed dialogs are built once per id and reused; per-show data such as the password
	 * dialog's server arrives later through onPrepareDialog.
	 */
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch(id) {
		case R.id.DIALOG_INPUT_PASSWORD:
			dialog = new InputPasswordDialog(this);
			break;
		case R.id.DIALOG_PROGRESS:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.connecting));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setButton(getString(R.string.cancel_button), 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Cancel halts the connect thread, makes a helper still waiting to start one
					// drop out, marks the session not live so pending posts are dropped, and stops
					// the native session.
					synchronized(mSessionST) {
						dialog.dismiss();
						mSessionID++;
						mConnThread.close(false);
						setSessionLife(false);
						JNILib.nativeSessionStop();
					}
				}
			});
			dialog = progressDialog;
			break;
		case R.id.DIALOG_CONNECTION_LOST:
			dialog = new AlertDialog.Builder(this)
			.setTitle(Common.isFreeMode() ? R.string.app_name_free : R.string.app_name)
			.setMessage(R.string.connection_lost)
			.setCancelable(false)
			.setPositiveButton(R.string.connection_lost_positive, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					FlurryAgentWrapper.logEvent("RECONNECT-CHOOSE_TRY_AGAIN");
					TrackingAgent.getConnection().setConnType("2");
					ServerStatusBean option = new ServerStatusBean();
					option.setNeedDelay(true);
					clickConnectToServer(mCurrentServerBean, option);
				}
			})
			.setNegativeButton(R.string.connection_lost_negative, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					FlurryAgentWrapper.logEvent("RECONNECT-CHOOSE_GO_BACK");
					;
				}
			})
			.create();
			break;
		case R.id.DIALOG_STREAMER_NEED_UPGRADE:
			String streamerDownloadPage = "http://www.acme.example/streamer/download";
			String content = String.format(getResources().getString(R.string.prompt_streamer_need_upgrade_content), streamerDownloadPage);
			dialog = new AlertDialog.Builder(this)
			.setMessage(content)
			.setNegativeButton(R.string.ok_button, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					;
				}
			})
			.create();
			break;
		default:
			// Every other id, such as the rating, update and wrong-password prompts, goes to
			// SimpleAlertDialog, which gets this activity and the id.
			dialog = new SimpleAlertDialog(this, this, id);
			break;
		}
		
		return dialog;
	}
	
	/**
	 * Runs on every showDialog, so the password dialog gets the current bean and hint type even
	 * though it was built only once.
	 */
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog, args);
		switch(id) {
		case R.id.DIALOG_INPUT_PASSWORD:
			((InputPasswordDialog)dialog).onPrepareDialog(args);
			break;
		default:
			break;
		}		
	}
	
	/**
	 * Worker thread that runs one connect attempt. Each step checks isHalt so a cancel stops it
	 * between steps, and results reach the UI only through mHandler posts guarded by mSessionST.
	 */
	public class SessionConnectThread extends ThreadHelper {
		private ServerBean mSessionBean = null;
		private ServerStatusBean mSessionOption = null;
		
		/**
		 * The bean is cloned again so this thread works on its own copy, apart from
		 * mCurrentServerBean.
		 */
		private void setSessionBean(ServerBean mac) {
			mSessionBean = (ServerBean)mac.clone();
		}
		
		private void setSessionOption(ServerStatusBean bean) {
			mSessionOption = bean;
		}
		
		/**
		 * Polls JNILib once a second until the session reports idle or the thread is halted;
		 * returns false only when halted.
		 */
		private boolean waitSessionIdle() {
			boolean ret = false;
			while (!isHalt()) {
				int status = JNILib.nativeGetSessionST();
				// -1 means the native session is idle
				if (-1 == status) {
					setSessionLife(true);
					ret = true;
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) { 
				}
			}
			return ret;
		}
		
		private boolean doSessionHandshake() {
			boolean ret = false;
			mSessionBean.updateMacIP();
			ServerBean[] serverList = { (ServerBean)mSessionBean.clone() };
			if (TextUtils.isEmpty(serverList[0].getMacIP()) || serverList[0].getMacIP().equals("0.0.0.0"))
				ret = false;
			else {
				// Success means JNILib returned at least one server from the one-element array;
				// null or empty counts as a failure.
				ServerBean[] handshakeSucceedArray = JNILib.nativeHandshakeServer(serverList, 4);
				if (handshakeSucceedArray != null && handshakeSucceedArray.length > 0)
					ret = true;
			}
			final boolean succ = ret;
			// The list's online mark is updated only when it changed, and a failure closes the
			// progress dialog with a toast, unless a cancel has already cleared the live flag.
			mHandler.post(new Runnable() {
				public void run() {
					synchronized(mSessionST) {
						if(mSessionST) {
							if (mSessionBean.getMacOnline() != succ) {
								mSessionBean.setMacOnline(succ);
								listView.updateOnlineST(mSessionBean);
							}
							if (!succ) {
								try {
									dismissDialog(R.id.DIALOG_PROGRESS);
								} catch (Exception e) { 
									;
								}
								Toast.makeText(MainActivity.this, 
										getString(R.string.connect_failed), Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			});
			return ret;
		}
		
		/**
		 * A stored password lets the connect go on; without one the thread stops here and the UI
		 * thread shows the password dialog, which restarts the connect later.
		 */
		private boolean doSessionSecurityCheck() {
			boolean ret = false;
			if (!TextUtils.isEmpty(mSessionBean.getMacPwd()))
				ret = true;
			if (!ret) {
				mHandler.post(new Runnable() {
					public void run() {
						synchronized(mSessionST) {
							if (mSessionST) {
								int hintType = R.id.DIALOG_INPUT_PASSWORD;
								// Without options the plain password hint is used; a reconnect
								// after the desktop screen returned cancelled uses the interrupt
								// prompt instead.
								if (mSessionOption != null) {
									if (mSessionOption.isNeedReconnect())
										hintType = R.id.DIALOG_INTERRUPT_PROMPT;
									else
										hintType = R.id.DIALOG_INPUT_PASSWORD;
								}
								Bundle args = new Bundle();
								args.putSerializable("macbean", mSessionBean);
								args.putInt("hintType", hintType);
								try {
									dismissDialog(R.id.DIALOG_PROGRESS);
								} catch (Exception e) {
								}
								showDialog(R.id.DIALOG_INPUT_PASSWORD, args);
							}
						}
					}
				});
			}
			return ret;
		}
		
		/**
		 * Chooses decoder, renderer and thread types from the compatible-mode preference and sends
		 * them to JNILib as options 13, 0 and 8.
		 */
		private void configPerformanceMode() {
			//configure performance mode
			boolean compatibleMode = mSettings.getBoolean("SP_KEY_COMPATIBLE_MODE", false);
			Common.selectVideoMode(mVideoMode, compatibleMode);
			JNILib.nativeSetOption(13, mVideoMode.mDecoderType);
			JNILib.nativeSetOption(0, mVideoMode.mRenderType);
			JNILib.nativeSetOption(8, mVideoMode.mThreadType);
		}
		
		/**
		 * Prepares JNILib options and tracking fields, calls the connect, and returns the filled
		 * ServerInfoBean whose mAuthResult selects the branch in startDisplay.
		 */
		private ServerInfoBean doSessionConnect() {
			byte[] shaPwd = null;
			try {
				// The password is sent as its SHA digest; if hashing throws, shaPwd stays null and
				// the connect goes on with it.
				shaPwd = Coder.encryptSHA(mSessionBean.getMacPwd().getBytes());
			} catch(Exception e) {
				Log.e(TAG, "SessionConnectThread::doSessionConnect encryptSHA:" + e.toString());
			}
			
			//Update resolution
			mSessionBean.calculateWidthAndHeight();
			
			// Reconnects and retries carry the delay flag and wait four seconds before connecting.
			if (mSessionOption != null && mSessionOption.isNeedDelay()) {
				try {
					Thread.sleep(4000);
				} catch(InterruptedException ex) {
				}
			}
			initTrackingParam();
			JNILib.nativeSetOption(3, 60);
			JNILib.nativeSetOption(4, 60);
			configPerformanceMode();
			
			// The start time is taken just before connecting and also formatted as the tracking
			// timestamp.
			mStartConn = new Date();
			String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(mStartConn);
			TrackingAgent.getConnection().setEventName("Conn");
			TrackingAgent.getConnection().setConnType("0");
			TrackingAgent.getConnection().setServerNICType(NetworkHelper.checkNetworkType(MainActivity.this.getApplicationContext()));
			TrackingAgent.getConnection().setNumberHosts(String.valueOf(listView.getItemCount()));
			TrackingAgent.getConnection().setTimestamp(timeStamp);
			ServerInfoBean info = new ServerInfoBean();
			// Only the exact resolution value client_native asks the server to use this device's
			// resolution.
			boolean useClientResolution = mSessionBean.getMacResolution().equals("client_native");
			info.mAuthResult = JNILib.nativeConnectToServer(mSessionBean, shaPwd, useClientResolution, info);
			if (info.mAuthResult == PASS_RESULT) {
				JNILib.nativeSessionStart();
				// In release mode, a server of type 3 at or below a fixed version number is turned
				// away after a successful connect: the session is stopped and the result becomes
				// FAIL_RESULT_SVR_UPG, which opens the upgrade dialog.
				if (Common.isReleaseMode() && 
						info.getType() == 3 && 
						info.getVersion() <= 17235971) {
					JNILib.nativeSetOption(-1, 1);
					JNILib.nativeSessionStop();
					info.mAuthResult = FAIL_RESULT_SVR_UPG;
				}
			}
			return info;
		}
		
		/**
		 * Hands the connect result to startDisplay on the UI thread, unless the live flag has been
		 * cleared by a cancel in the meantime.
		 */
		private void doSessionDisplay(final ServerInfoBean info) {
			if (!bLicenseCheckSucceed)
				JNILib.nativeSessionStop();
			mHandler.post(new Runnable() {
				public void run() {
					if (bLicenseCheckSucceed) {
						synchronized(mSessionST) {
							if(mSessionST)
								startDisplay(info, mSessionBean);
						}
					}
					else
						Toast.makeText(MainActivity.this, getString(R.string.unlicensed_dialog_title), Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		/**
		 * Runs the steps in order: wait for idle, handshake, password check, connect, display; a
		 * failed step or a halt at any check ends the attempt quietly.
		 */
		private void doThreadConnect() {
			boolean ret = true;
			if (false == waitSessionIdle())
				return;
			// The handshake is skipped only when the one-shot skip flag is set or the server is
			// online with work type 2; every other case pings first.
			if (!mSkipHandshake) { // skip handshake do not need to ping
				if (!mSessionBean.getMacOnline()) {
					if (!isHalt())
						ret = doSessionHandshake();
				} else {
					if (2 != mSessionBean.getMacWorkType()) {
						if (!isHalt())
							ret = doSessionHandshake();
					}
				}
			}
			// Cleared on every path that gets past the idle wait, so the skip applies to one
			// attempt only.
			setSkipHandshake(false);
			if (!ret)
				return;
			if (isHalt())
				return;
			if (!doSessionSecurityCheck())
				return;
			if (isHalt())
				return;
			ServerInfoBean info = doSessionConnect();
			if (isHalt())
				return;
			doSessionDisplay(info);
		}
		
		/**
		 * Must be called before start so the thread has its bean and options; a null option means
		 * a plain first connect.
		 */
		public void init(ServerBean mac, ServerStatusBean option) {
			setSessionBean(mac);
			setSessionOption(option);
		}
		
		/**
		 * A thread halted before it runs does nothing.
		 */
		public void run() {
			if (isHalt())
				return;
			doThreadConnect();
		}
	}
	
	/**
	 * Starts as an unstarted placeholder so the first helper thread has something to join;
	 * clickConnectToServer replaces it for each attempt.
	 */
	private SessionConnectThread mConnThread = new SessionConnectThread();
	
	/**
	 * Fetches a version string over HTTPS and, if it sorts after the installed versionName, posts
	 * the update dialog to the UI thread; every exception is swallowed.
	 */
	private Thread checkUpdate = new Thread() {
        public void run() {
            try {
                String url = "https://market.android.com/details?id=" + getPackageName();
                HttpsClient hc = new HttpsClient(url);
                String newVersion = hc.run();
                String curVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                if (newVersion.compareTo(curVersion) > 0) {
                	mHandler.post(new Runnable() {
    					public void run() {
    						showDialog(R.id.DIALOG_UPDATE);
    					}
    				});
                }
            } catch (Exception e) {
            }
        }
    };
    
    /**
     * Handles connectivity changes: with a network it refreshes discovery and may log in to
     * internet discovery; without one it darkens the list items.
     */
    protected BroadcastReceiver sReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (NetworkHelper.isNetworkAvailable(context)) {
					// A handshake runs only when the list is visible and this is not the first
					// broadcast after registration.
					if (!bRegisterWifi && bVisible)
						doHandshake();
					
					localDiscoveryServer();
					
					//Auto login to internet discovery
					if(bAutoLogin && Common.isEnableInternetDiscovery() && mXFAccess != null){
						mXFAccess.XFLogin();
					}
					bRegisterWifi = false;
				} else {
					try {
						noNetwork();
					} catch (Exception e) {
					}
				}
				
			}
			
		}

	};
	/**
	 * Darkens the list items when the network is lost; the receiver catches and ignores anything
	 * it throws.
	 */
	private void noNetwork() {
		listView.darkenItem();
		
	}

	/**
	 * Copies JNILib's benchmark figures for the finished session into the connection tracking
	 * entry and posts it. It throws if mStartConn was never set, which the caller ignores.
	 */
	private void fillBenchmarkToTracker() throws Exception {
		Date sessionEnd = new Date();
		TrackingEntryConnection tec = TrackingAgent.getConnection();
		BenchmarkBean bean = new BenchmarkBean();
		
		JNILib.nativeGetBenchmark(bean, 1000);
		
		tec.setClientConnType(String.valueOf(bean.m_conn_type));
		tec.setClientVideoInfo(bean.m_video_channel_info);
		tec.setClientAudioInfo(bean.m_audio_channel_info);
		tec.setClientControlInfo(bean.m_control_channel_info);
		tec.setClientCommandInfo(bean.m_command_channel_info);
		
		tec.setAvgFrameRate(String.valueOf(bean.m_fps_avg));
		tec.setMinFrameRate(String.valueOf(bean.m_fps_min));
		tec.setMaxFrameRate(String.valueOf(bean.m_fps_max));
		
		tec.setAvgRoundtripTime(String.valueOf(bean.m_rtt_avg));
		tec.setMinRoundtripTime(String.valueOf(bean.m_rtt_min));
		tec.setMaxRoundtripTime(String.valueOf(bean.m_rtt_max));

		tec.setAvgPingTime(String.valueOf(bean.m_ping_avg));
		tec.setMinPingTime(String.valueOf(bean.m_ping_min));
		tec.setMaxPingTime(String.valueOf(bean.m_ping_max));
		
		// Data rates are divided by 1024 and stored as decimal text, so 2048 becomes 2.0.
		tec.setAvgDataRate(String.valueOf(bean.m_bps_avg / 1024.0));
		tec.setMinDataRate(String.valueOf(bean.m_bps_min / 1024.0));
		tec.setMaxDataRate(String.valueOf(bean.m_bps_max / 1024.0));
		
		// The first-frame time is multiplied by 1000 to compare it with the start time in
		// milliseconds: a first frame at 1003 with a start of 1,000,000 gives 3000.
		long session_show = bean.m_first_frame * 1000 - 
				mStartConn.getTime();
		TrackingAgent.getConnection().setSessSetupTotal(String.valueOf(session_show));
		
		try {
			// Session length in whole seconds from the first frame to now: now 1,063,000 and a
			// first frame at 1003 give 60.
			long session_dur = (sessionEnd.getTime() - 
					bean.m_first_frame * 1000) / 1000;
			TrackingAgent.getConnection().setSessDuration(String.valueOf(session_dur));
		} catch (Exception ex) {
			Log.e(TAG, "MainActivity::fillBenchmarkToTracker " + ex.toString());
		}
		TrackingAgent.postConnection();
	}
}
