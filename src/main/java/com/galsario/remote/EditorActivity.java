/*
 * Lets the user add or edit one remote server record and hands the outcome back to the caller with
 * result code 102. onCreate fills a five-entry resolution list and reads the launching intent. For
 * an edit, it picks one of three field layouts from the passed bean's save type. An insert gets a
 * blank row from the servers provider in onStart, and onStop deletes that row again unless
 * saveSettings managed to update it. The menu handlers, text watchers and lifecycle callbacks all
 * share the input fields, the bean taken from the intent, mUri and mState.
 */
package com.galsario.remote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.flurry.FlurryAgentWrapper;
import com.galsario.remote.pad.thd.R;
import com.galsario.remote.preference.RemoteAbout;
import com.galsario.remote.provider.Remote;
import com.galsario.remote.utils.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditorActivity extends Activity {
	
	@SuppressWarnings("unused")
	private static final String TAG = "IRISView";
	private static final boolean DEBUG = false;
	/**
	 * These two state strings are also returned to the caller as the "action" extra of the result.
	 */
	private static final String STATE_EDIT = "update";
    private static final String STATE_INSERT = "new";  
    /**
     * Each map holds an "ItemIndex" (the value stored on the bean) and an "ItemText" (the spinner
     * label). Spinner position i always refers to entry i. The list is static, so it is shared
     * across instances and rebuilt on every onCreate.
     */
    private static List<Map<String, String>> sMenuResolutionArrayList;
    
    /**
     * Stays null until onCreateOptionsMenu runs, so setMenuDoneEnable calls made before then have
     * no effect.
     */
    private MenuItem mDone;
    
	private EditText etName ;
	private TextView tvTitleIp;
	private EditText etIp   ;
	private EditText etPort ;
	private EditText etPwd  ;
	private Spinner  spResolution;
	private TextView tvPortInfo;
	
	private TableRow portTable;
	private TableRow tvportTable;
	
    private String  action;
    private String  mState;
    /**
     * Set only by saveSettings. onStop reads it to decide whether an inserted placeholder row must
     * be deleted.
     */
    private boolean isSaved=false;
    
    /**
     * Provider row being edited. It comes from the intent data in the edit path, or from the
     * insert made in onStart in the insert state.
     */
    private Uri    mUri;
    /**
     * After onCreate this refers only to the bean passed in the "macbean" extra, or to null. The
     * Wake-on-LAN button and the delete menu read it.
     */
    private ServerBean mb;
    
    /*
     * if user hit options-done then saved to database
     * else leave this app and cancel this task 
     * delete the data on database (caused by clicking NEW server)
     * 
     * */
    private ServerBean unsave_mb=null;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.server_editor);
    	
        mb = new ServerBean();
        
        // Entry order here fixes the spinner order, and saveSettings maps the selected position
        // back through this list.
        sMenuResolutionArrayList = new ArrayList<Map<String, String>>();
        
        HashMap<String, String> res1280x720 = new HashMap<String, String>();
        res1280x720.put( "ItemIndex", "1280_720" );
        res1280x720.put( "ItemText", getString(R.string.resolution_1280_720) );
        sMenuResolutionArrayList.add( res1280x720 );
        
        HashMap<String, String> res1280x800 = new HashMap<String, String>();
        res1280x800.put( "ItemIndex", "1280_800" );
        res1280x800.put( "ItemText", getString(R.string.resolution_1280_800) );
        sMenuResolutionArrayList.add( res1280x800 );
        
        HashMap<String, String> res1366x768 = new HashMap<String, String>();
        res1366x768.put( "ItemIndex", "1366_768" );
        res1366x768.put( "ItemText", getString(R.string.resolution_1366_768) );
        sMenuResolutionArrayList.add( res1366x768 );
        
        HashMap<String, String> res1920x1080 = new HashMap<String, String>();
        res1920x1080.put( "ItemIndex", "1920_1080" );
        res1920x1080.put( "ItemText", getString(R.string.resolution_1920_1080) );
        sMenuResolutionArrayList.add( res1920x1080 );
        
        HashMap<String, String> resServerNative = new HashMap<String, String>();
        resServerNative.put( "ItemIndex", "server_native" );
        resServerNative.put( "ItemText", getString(R.string.resolution_server_native) );
        sMenuResolutionArrayList.add( resServerNative );
	        
        etName = (EditText) findViewById(R.id.et_name);
        tvTitleIp = (TextView) findViewById(R.id.title_ip);
    	etIp   = (EditText)findViewById(R.id.et_ip);
    	etPwd  = (EditText) findViewById(R.id.et_pwd);
    	etPort  = (EditText) findViewById(R.id.et_port);
    	spResolution  = (Spinner) findViewById(R.id.spinner_resolution);
    	
      	tvPortInfo = (TextView) findViewById(R.id.tv_port_info);
      	
      	portTable = (TableRow) findViewById(R.id.tr_port);
      	tvportTable = (TableRow) findViewById(R.id.tr_tvport);
    	
    	etPwd.setTypeface(Typeface.SANS_SERIF);
    	
    	initListener();
    	
        // Only name and IP survive recreation. In the edit path, the section methods called below
        // overwrite them with the record's values.
        if (savedInstanceState != null) {
        	if(savedInstanceState.containsKey("ip")){
        		etIp.setText(savedInstanceState.getString("ip"));
        	}
        	if(savedInstanceState.containsKey("name")){
        		etName.setText(savedInstanceState.getString("name"));
        	} 
        }     
        
        // Labels are copied in list order, so adapter positions line up with
        // sMenuResolutionArrayList indices.
        String[] sMenuResolutionInfo = new String[sMenuResolutionArrayList.size()];
        for(int i=0;i<sMenuResolutionArrayList.size();i++)
        {
        	sMenuResolutionInfo[i] = sMenuResolutionArrayList.get(i).get("ItemText");
        }
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
        android.R.layout.simple_spinner_item,sMenuResolutionInfo);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spResolution.setAdapter(adapter);
        
        // Fills the port and resolution from a freshly constructed bean's defaults. The loop has
        // no break, so if several entries matched, the last one would be selected.
        if (mb!=null)
        {
        	etPort.setText(mb.getMacPortString());        	
        	for(int i=0;i<sMenuResolutionArrayList.size();i++)
        	{
        		Map<String, String> hashMap = sMenuResolutionArrayList.get(i);
        		if( mb.getMacResolution().equals(hashMap.get("ItemIndex")) )
        		{
        			spResolution.setSelection(i);        	
        		}
        		
        	}
        }
        else 
        {
            etPort.setText(String.valueOf(6783));
            spResolution.setSelection(0);
        }
        
        // Cleared so the default bean is not mistaken for a record from the caller.
        mb = null;
        
                
        // Initialize UI when starting the Activity for the first time
        final Intent intent = getIntent();
        action = intent.getAction();
        Bundle bundle = intent.getExtras();   
        
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        if( Intent.ACTION_INSERT.equals(action) ) 
        {
            getActionBar().setTitle(getString(R.string.title_add));
            mState = STATE_INSERT;
        }
        else if( Intent.ACTION_EDIT.equals(action) )
        {
            getActionBar().setTitle(getString(R.string.title_update));
            // The same bean is kept in unsave_mb so saveSettings can update it in place when the
            // address is unchanged.
            mb = (ServerBean)bundle.getSerializable("macbean");
            
            unsave_mb = mb;
            
            boolean showWakeOnLan = false;
            // Save type 0 selects the manual layout, 1 selects LAN and 2 selects WAN; all three
            // edit the row given by the intent data.
            if(mb.getMacSaveType() == 0)
            {
        	    mState = STATE_EDIT;   
        	    
        	    mUri = getIntent().getData(); 
        		etPwd.setText(mb.getMacPwd());  
        		showManualSection(mb);     
        		showWakeOnLan = true;
            }
            else if(1==mb.getMacSaveType())
            {
        	    mState = STATE_EDIT;   
        	    
        	    mUri = getIntent().getData();        		
        		showLanSection(mb);
        		showWakeOnLan = true;
            }
            else if(2==mb.getMacSaveType())
            {
        	    mState = STATE_EDIT;   
        	    
        	    mUri = getIntent().getData();
        		showWanSection(mb); 
            }
            else if(-1==mb.getMacSaveType())
            {         	
                // Save type -1 is treated as a new record, so onStart inserts a row for it. Work
                // type 1 shows the LAN layout, 2 shows the WAN layout, and any other value shows
                // no section.
                mState = STATE_INSERT; 
                
                // LAN part
                if(1==mb.getMacWorkType())
                {
            		showLanSection(mb);
                }
                // WAN part
                else if(2==mb.getMacWorkType())
                {
            		showWanSection(mb); 
                }
            }   
            
            // The Wake-on-LAN button is revealed only for manual or LAN records whose net device
            // type is 0.
            if (showWakeOnLan && mb.getMacNetDevType()==0)
            {            	
    	        Button btnWol = (Button)findViewById(R.id.btn_wake_on_lan);
    	        btnWol.setVisibility(View.VISIBLE);
            }
        }
        
        // Default result, so leaving by the back key reports ret=false to the caller.
        Intent ret = new Intent();
        Bundle b = new Bundle();
        b.putBoolean("ret", false);
    	ret.putExtras(b);
        setResult(102,ret);

   }
    
    /**
     * Manual layout: the port rows and the IP field are shown and editable. A null password or
     * address becomes an empty field.
     */
    private void showManualSection(ServerBean record)
    {    	
		etName.setText(record.getMacName());	
		if(record.getMacPwd()==null)
		{
			etPwd.setText("");
		}
		else
		{
			etPwd.setText(record.getMacPwd()); 
		}		
		etPort.setText(record.getMacPortString());
		portTable.setVisibility(View.VISIBLE);
		tvportTable.setVisibility(View.VISIBLE);
		
		// If no entry's ItemIndex matches the record's resolution, the spinner keeps its earlier
		// selection.
		for(int i=0;i<sMenuResolutionArrayList.size();i++)
		{
			Map<String, String> hashMap = sMenuResolutionArrayList.get(i);
			if( hashMap.get("ItemIndex").equals(record.getMacResolution()) )
			{
				spResolution.setSelection(i);
				break;
			}
		}
		
		etName.setEnabled(true);
		etName.setClickable(true);
		etName.setFocusable(true);
		tvTitleIp.setVisibility(View.VISIBLE);
		if(record.getMacAddr()!=null)
		{
			etIp.setText(record.getMacAddr());
		}
		else
		{
			etIp.setText("");
		}
		etIp.setVisibility(View.VISIBLE);   	
    	
    }
    
    /**
     * LAN layout hides the port rows and the IP field. The address is still written into etIp,
     * because the Done check needs text there and saveSettings compares it with the record.
     */
    private void showLanSection(ServerBean record)
    {    	
		etName.setText(record.getMacName());
		
		if(record.getMacPwd()==null)
		{
			etPwd.setText("");
		}
		else
		{
			etPwd.setText(record.getMacPwd());
		}
		
		etPort.setText(record.getMacPortString());

		etPort.setVisibility(View.GONE);
		portTable.setVisibility(View.GONE);
		tvportTable.setVisibility(View.GONE);
		
		for(int i=0;i<sMenuResolutionArrayList.size();i++)
		{
			Map<String, String> hashMap = sMenuResolutionArrayList.get(i);
			if( hashMap.get("ItemIndex").equals(record.getMacResolution()) )
			{
				spResolution.setSelection(i);
				break;
			}
		}
		
		etName.setEnabled(true);
		etName.setClickable(true);
		etName.setFocusable(true);  
		tvTitleIp.setVisibility(View.GONE);
		etIp.setText(record.getMacAddr());
		etIp.setVisibility(View.GONE);   	
    	
    }
    
    private void showWanSection(ServerBean record)
    {    	
		etName.setText(record.getMacName());	
		if(record.getMacPwd()==null)
		{
			etPwd.setText("");
		}
		else
		{
			etPwd.setText(record.getMacPwd()); 
		}
		etPort.setText(record.getMacPortString());
		
		etPort.setVisibility(View.GONE);
		portTable.setVisibility(View.GONE);
		tvportTable.setVisibility(View.GONE);
		
		for(int i=0;i<sMenuResolutionArrayList.size();i++)
		{
			Map<String, String> hashMap = sMenuResolutionArrayList.get(i);
			if( hashMap.get("ItemIndex").equals(record.getMacResolution()) )
			{
				spResolution.setSelection(i);
				break;
			}
		}
		
		etName.setEnabled(true);
		etName.setClickable(true);
		etName.setFocusable(true);   
		tvTitleIp.setVisibility(View.GONE);
		etIp.setText("0.0.0.0");
		etIp.setVisibility(View.GONE);	
		
		// This has no effect while mDone is still null. onCreateOptionsMenu re-evaluates the state
		// once the menu exists.
		setMenuDoneEnable(true);
    }
    
    private void initListener() {
      	
      	etPort.addTextChangedListener(new TextWatcher() {
    		//before changed
    	    @Override
    	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    	 
    	    }
    	    //onchanged
    	    @Override
    	    public void onTextChanged(CharSequence s, int start, int before, int count) {
    	    	
    			// Falls back to 6783 when the text is not an integer, for example an empty field.
    			// The two derived ports are the base plus 1 and plus 2, so 6783 shows 6784 and
    			// 6785.
    			int portNo = 6783;
    			
    			try{
    				portNo = Integer.parseInt(s.toString());
    			} catch(Exception e) {}
    			
    			int send_port = portNo + 1;
    			int audio_port = portNo + 2;
    	    	
    	    	String port_info = getResources().getString(R.string.port_info);
    	  		String port_info_format = String.format(port_info, send_port, audio_port);
    	    	
    	    	tvPortInfo.setText(port_info_format);
    	    }
    	 
    	
      	    //after changed
    	    @Override
    	    public void afterTextChanged(Editable s) {
    	    }
    	}); 
      	
      	
        //the maximum length of text.
      	InputFilter[] filters = {new InputFilter.LengthFilter(64)}; 
      	// Limits the name to 64 characters.
      	etName.setFilters(filters);	
      	
      	etName.addTextChangedListener(new TextWatcher() {
    		//before changed
    	    @Override
    	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    	 
    	    }
    	    //onchanged
    	    @Override
    	    public void onTextChanged(CharSequence s, int start, int before, int count) {
    	    	
    	    }
      	
      	    //after changed
    	    @Override
    	    public void afterTextChanged(Editable s) {
    	    	
    	    	// Done is enabled only while both the name and the IP hold text. The IP watcher
    	    	// below applies the same rule.
    	    	setMenuDoneEnable(s.length() > 0 && etIp.getText().length() > 0);
    	    }
    	}); 
      	
      	etIp.addTextChangedListener(new TextWatcher() {
    		//before changed
    	    @Override
    	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    	 
    	    }
    	    //onchanged
    	    @Override
    	    public void onTextChanged(CharSequence s, int start, int before, int count) {
    	    	
    	    }
      	
      	    //after changed
    	    @Override
    	    public void afterTextChanged(Editable s) {
    	    	
    	    	setMenuDoneEnable(etName.getText().length() > 0 && s.length() > 0);
    	    }
    	});  	
      	
      	
        Button btnWol = (Button)findViewById(R.id.btn_wake_on_lan);
        btnWol.setOnClickListener(new Button.OnClickListener() {     

			public void onClick(View v) {

				showProgressDialog();
				
			    // Uses the address, hardware address and port of the bean from the intent, not the
			    // values currently typed in the fields.
			    JNILib.nativeWakeOnLAN(mb.getMacAddr(), mb.getMacHWAddr(),mb.getMacPort()); 	    	
 
			}

		});
    }    
    
    /**
     * The null check lets the text watchers and section methods call this before the options menu
     * has been created.
     */
    private void setMenuDoneEnable(boolean enable) {
    	if(mDone != null) {
    		mDone.setEnabled(enable);
    	}
    }
    
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
    private void showHelpPage() {
        Intent intent= new Intent(this, RemoteAbout.class);
    	Bundle b = new Bundle();
    	b.putString("data","help");
    	intent.putExtras(b);
    	startActivity(intent);
    }
    
    /**
     * Any dialog fragment already tagged "dialog" is removed in the same transaction, so only one
     * progress dialog is shown at a time.
     */
    private void showProgressDialog()
    {
    	
    	final FragmentTransaction ft = getFragmentManager().beginTransaction();
    	final Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        WakeOnLanDialogFragment.newInstance().show(ft, "dialog");
    }   

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.option_editor_menu, menu);
        mDone = menu.findItem(R.id.menu_done);
        // Applies the name/IP rule now that mDone exists, covering text set in onCreate.
        setMenuDoneEnable(etName.getText().length() > 0 && etIp.getText().length() > 0);
	    // In the insert state the delete item is hidden; in the edit state the help item is
	    // hidden.
	    if (STATE_INSERT.equals(mState)) {
	    	menu.findItem(R.id.menu_delete).setVisible(false);
	    } else {
	    	menu.findItem(R.id.menu_help).setVisible(false);
	    }
        
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {        
            // The up arrow and the revert item both discard edits through revert.
            case android.R.id.home:
            case R.id.menu_revert:
                revert();
                break;   
            case R.id.menu_done:
            	saveSettings();
                break;
            case R.id.menu_help:
            	showHelpPage();
            	break;
            case R.id.menu_delete:
            {
            	// mb is non-null only in the edit path, and a bean with id -1 offers no deletion.
            	if((mb != null) && (mb.getId() != -1)) {
            		new AlertDialog.Builder(EditorActivity.this)
            	        .setMessage(R.string.confirm_delete)
            	        .setTitle(R.string.delete)
            	        .setPositiveButton(R.string.confirm_ok,new DialogInterface.OnClickListener() {
            	            // Nothing is deleted here. The caller receives ret=true, action
            	            // "delete" and the bean, and must remove the record itself.
            	            public void onClick(DialogInterface dialog, int which) {	
            	            	Intent intent = new Intent();
            	            	intent.setData(mUri);
            	            	Bundle b = new Bundle();
            	                b.putBoolean("ret",true);
            	                b.putString("action","delete");
            			        b.putSerializable("macbean",mb);        			               
                				intent.putExtras(b);
                				
            	            	setResult(102, intent);
            	            	
            	            	EditorActivity.this.finish();
            	            }
            	        })
            	        .setNegativeButton(R.string.confirm_cancel,new DialogInterface.OnClickListener() {
            	            public void onClick(DialogInterface dialog, int which) {	
            	            	
            	            }
            	        })
            	        .show();
            	}
            }
        }
        
        return true;
    } 

    /**
     * Chooses a bean to write, copies every field into it, updates the mUri row through the
     * provider and finishes with the result. The length checks always pass, so this runs on every
     * Done tap.
     */
    private void saveSettings() {
    	
        if ((etName.length() >= 0) && (etIp.length() >= 0)) {
        	
		    if (unsave_mb != null)
		    {
		    	// For an edited record, an unchanged address means the original bean is updated in
		    	// place, keeping its id and other fields.
		    	if( unsave_mb.getMacAddr().equals(etIp.getText().toString()) )
		    	{
		    		mb = unsave_mb;
		    		
		    		// A -1 save type takes the work type, so a record with work type 2 is stored
		    		// with save type 2.
		    		if(-1 == mb.getMacSaveType())
		    			mb.setMacSaveType(mb.getMacWorkType());
		    	}
		    	else
		    	{
			    	// A changed address starts a fresh bean that keeps only the original save
			    	// type, plus the fields copied below.
			    	mb = new ServerBean();
					mb.setMacIP(etIp.getText().toString());			
					mb.setMacAddr(etIp.getText().toString());
					mb.setMacSaveType(unsave_mb.getMacSaveType());		
		    	}
		    }
		    else
		    {
		    	// No bean came from the intent, so this is a plain manual entry with save type 0.
		    	mb = new ServerBean();
				mb.setMacIP(etIp.getText().toString());			
				mb.setMacAddr(etIp.getText().toString());
				mb.setMacSaveType(0);		
		    }
	        	        	        
        	mb.setMacName(etName.getText().toString());
			mb.setMacPwd(etPwd.getText().toString());
			mb.setMacPortString(etPort.getText().toString());
			// Turns the spinner position back into its stored key, for example position 4 into
			// "server_native".
			mb.setMacResolution(sMenuResolutionArrayList.get(spResolution.getSelectedItemPosition()).get("ItemIndex"));

			unsave_mb = null;
			
        	// The values passed to the provider depend on whether database encryption is enabled.
        	int count = getContentResolver().update(mUri, mb.getCV(Common.isEnableDBCrypt()), null, null);

        	// Any updated row counts as saved, which stops onStop from deleting an inserted
        	// placeholder.
        	isSaved = count > 0;
			
			Intent intent = new Intent();
	        intent.setData(mUri);
	        Bundle b = new Bundle();
	        b.putString("action",mState);
	        b.putBoolean("ret",isSaved);
	        b.putSerializable("macbean",mb);        
			intent.putExtras(b);
			
			setResult(102, intent);
			EditorActivity.this.finish();	        
        }
    }
    
    /**
     * Reports ret=false with result code 102 and closes without touching the provider.
     */
    private void revert() {
            Intent ret = new Intent();
            Bundle b = new Bundle();
            b.putBoolean("ret", false);
        	ret.putExtras(b);
            setResult(102,ret);
            EditorActivity.this.finish();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        if(STATE_INSERT.equals(mState)) {
        	// Creates the empty row that saveSettings later fills through mUri.
        	mUri = getContentResolver().insert(Remote.Servers.CONTENT_URI, null);
        }
        FlurryAgentWrapper.onStartSession(this);
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // Drop the placeholder record of a new server that was never saved.
        if (STATE_INSERT.equals(mState)) {
        	if(!isSaved) {
	        	// Deletes the placeholder row so an abandoned insert leaves no empty record
	        	// behind.
	        	getContentResolver().delete(mUri, null, null);
        	}
        }
        FlurryAgentWrapper.onEndSession(this);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Empty fields are not stored, so onCreate's containsKey checks skip them on restore.
        if (!TextUtils.isEmpty(etIp.getText().toString())) {
            outState.putString("ip", etIp.getText().toString());
        }
        if (!TextUtils.isEmpty(etName.getText().toString())) {
            outState.putString("name", etName.getText().toString());
        }
    }
    
    /**
     * Progress dialog shown while a Wake-on-LAN request is sent. It cannot be cancelled by the
     * user and closes itself on a timer.
     */
    public static class WakeOnLanDialogFragment extends DialogFragment {

        static WakeOnLanDialogFragment newInstance() {
            return new WakeOnLanDialogFragment();
        }


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.wake_on_lan));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
    				Handler handler = new Handler();
    				// The dialog dismisses itself 3000 ms after it appears, however the request
    				// turned out.
    				handler.postDelayed(new Runnable() {
    					public void run() {
    						progressDialog.dismiss();
    					}
    				}, 3000);
                }
             });
            return progressDialog;
        }
    }
}
