/*
 * Shows the welcome layout in a dialog that closes itself three seconds after it starts.
 */
package com.galsario.remote.gamepad.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.galsario.remote.pad.thd.R;

public class GamepadWelcomeDialog extends AlertDialog
{
  private static final String TAG = "Gamepad";
  private static final boolean DEBUG = false;

  public GamepadWelcomeDialog(Context context)
  {
    super(context);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    setView(getLayoutInflater().inflate(R.layout.gamepad_welcome_dialog, null));

    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onStart()
  {
    // Handler binds to the calling thread's looper, the UI thread here; each onStart posts a fresh
    // dismissal, and any exception from dismiss is swallowed.
    Handler handler = new Handler();
    handler.postDelayed(new Runnable()
    {
      public void run()
      {
        try
        {
          dismiss();
        }
        catch (Exception e)
        {

        }
      }
    }, 3000);
    super.onStart();
  }
}
