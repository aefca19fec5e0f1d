/*
 * Builds one of four dialogs chosen by the id given to the constructor: network warning, exit,
 * rating prompt or update prompt. onCreate sets the title, message and buttons for that id before
 * super.onCreate, and onClick handles the standard buttons by switching on the same id. The rating
 * dialog instead uses three inflated buttons with their own listeners. Any other id gets no title,
 * message or buttons from this class.
 */
package com.galsario.remote.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.galsario.remote.flurry.FlurryAgentWrapper;
import com.galsario.remote.pad.thd.R;
import com.galsario.remote.utils.Common;

public class SimpleAlertDialog extends AlertDialog 
    implements DialogInterface.OnClickListener,
               DialogInterface.OnDismissListener, 
               DialogInterface.OnCancelListener {

    private static final boolean DEBUG = false;
    private static final String TAG = "IRISView";

    private int id;

    public SimpleAlertDialog(Context context, Activity activity, int id) {
       super(context);
       setOwnerActivity(activity);
       // The dialog is its own cancel and dismiss listener, and both of those callbacks are empty.
       setOnCancelListener(this);
       setOnDismissListener(this);
       this.id = id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        switch (this.id) {
        case R.id.DIALOG_NETWORK_WARNING:
            setTitle(Common.isFreeMode() ? R.string.app_name_free : R.string.app_name);
            setMessage(getContext().getString(R.string.network_available));
            setButton(BUTTON_POSITIVE, getContext().getString(R.string.ok_button), this);
            setButton(BUTTON_NEGATIVE, getContext().getString(R.string.cancel_button), this);
            break;
            
        case R.id.DIALOG_EXIT_APP:
            setTitle(Common.isFreeMode() ? R.string.app_name_free : R.string.app_name);
            
            setMessage(getContext().getString(R.string.trial));
			// Not cancelable, so the back key cannot close it; OK is the only way out, and it
			// finishes the owner activity.
			setCancelable(false);
            setButton(BUTTON_POSITIVE, getContext().getString(R.string.ok_button), this);
            break;
            
        case R.id.DIALOG_RATING:
            setTitle(R.string.rating_title);
            setMessage(getContext().getString(R.string.rating_message));
            
            final View btnGroup = getLayoutInflater().inflate(R.layout.rate_dialog, null);
            final Button noRateBtn = (Button)btnGroup.findViewById(R.id.rate_no_btn);
            final Button yesRateBtn = (Button)btnGroup.findViewById(R.id.rate_yes_btn);
            final Button remindRateBtn = (Button)btnGroup.findViewById(R.id.rate_remind_btn);
            // The rating dialog has no standard buttons; each of its three layout buttons
            // dismisses the dialog itself.
            setView(btnGroup);
            
            noRateBtn.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    final SharedPreferences settings = Common.getDefaultPrefs(getOwnerActivity());
                    // Write down no rate further
                    FlurryAgentWrapper.logEvent("RATING-DONT_ASK_AGAIN");
                    // ASK_RATING is set to false by "no" and by a successful "rate now"; "remind
                    // later" leaves it unchanged.
                    settings.edit().putBoolean("ASK_RATING", false).commit();
                    SimpleAlertDialog.this.dismiss();
                }
            });
            
            remindRateBtn.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    FlurryAgentWrapper.logEvent("RATING-REMIND_ME_LATER");
                    SimpleAlertDialog.this.dismiss();
                }
            });
            
            yesRateBtn.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    final SharedPreferences settings =  Common.getDefaultPrefs(getOwnerActivity());
                    // Remember that user have already rated
                    FlurryAgentWrapper.logEvent("RATING-RATE_IT_NOW");
                    // The preference is written and the owner finished once the store has been
                    // launched. If startActivity throws, the user stays in the app. The dialog is
                    // dismissed either way.
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Common.getRatingURI(getContext()));
                    // With NO_HISTORY, the launched activity is not kept in the history stack once
                    // the user leaves it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    
                    try {
                        getOwnerActivity().startActivity(intent);
                        settings.edit().putBoolean("ASK_RATING", false).commit();
                        getOwnerActivity().finish();
                    } catch (Exception e) {}
                    SimpleAlertDialog.this.dismiss();
                }
            });
            break;
        case R.id.DIALOG_UPDATE:
            setTitle(R.string.update_title);
            setMessage(getContext().getString(R.string.update_message));
            setButton(BUTTON_POSITIVE, getContext().getString(R.string.ok_button), this);
            setButton(BUTTON_NEGATIVE, getContext().getString(R.string.cancel_button), this);
            break;
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (id) {
        case R.id.DIALOG_NETWORK_WARNING:
            // Only OK opens the wireless settings; failing to start the settings activity is
            // swallowed and the dialog is still dismissed.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                
                final Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                try {
                    getOwnerActivity().startActivity(intent);
                } catch(Exception e) { }

                dismiss();
            }
            break;
		case R.id.DIALOG_EXIT_APP:
			// -1 is the value of DialogInterface.BUTTON_POSITIVE, the only button this dialog has.
			if (which == -1) {
				getOwnerActivity().finish();
			}
			break;
        case R.id.DIALOG_UPDATE:
            if (which == AlertDialog.BUTTON_POSITIVE) {
                try {
                    // Builds a market URI from the app's own package name. Any failure to start
                    // it, for example when nothing handles the scheme, is swallowed.
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + getContext().getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    getOwnerActivity().startActivity(intent);
                } catch (Exception e) {
                }
            } else if (which == AlertDialog.BUTTON_NEGATIVE) {
                dismiss();
            }
            break;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

}
