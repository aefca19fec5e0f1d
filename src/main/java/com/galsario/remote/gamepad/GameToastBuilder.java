/*
 * Shows a centered toast announcing a profile: built-in profiles whose name maps to a known game
 * type show that game's image, and all others show the profile title in white text. Both layouts
 * and the single Toast are built once and reused, with each show call swapping which layout the
 * toast displays.
 */
package com.galsario.remote.gamepad;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsario.remote.gamepad.bar.ProfileManager;
import com.galsario.remote.gamepad.profile.dao.ProfileInfo;
import com.galsario.remote.gamepad.support.gesture.GameListenerFactory;
import com.galsario.remote.pad.thd.R;

public class GameToastBuilder {
	private final Toast mToast;
	private final RelativeLayout mImageLayout;
	private final RelativeLayout mTextLayout;
	private ImageView mImage;
	private TextView mText;

	public GameToastBuilder(Context context) {
		final RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The same params center both the image and the text within their backgrounds.
		lparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		mImageLayout = new RelativeLayout(context);
		mImageLayout.setBackgroundResource(R.drawable.gamepad_toast_bg);
		
		mTextLayout = new RelativeLayout(context);
		mTextLayout.setBackgroundResource(R.drawable.gamepad_toast_bg);
		
		mToast = new Toast(context);
		mToast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		
		mImage = new ImageView(context);
		mImageLayout.addView(mImage, lparams);
		
		mText = new TextView(context);
		mTextLayout.addView(mText, lparams);
		mText.setTextColor(Color.WHITE);
		// Size 32 is in scaled pixels, the unit TextView.setTextSize(float) uses.
		mText.setTextSize(32f);
	}
	
	public void show(ProfileManager.Item item) {
		final ProfileInfo data = item.getData();
		if (item.isBuiltin) {
			// valueOf throws IllegalArgumentException when a built-in profile's name is not a
			// GameType constant.
			final GameListenerFactory.GameType type = GameListenerFactory.GameType.valueOf(data.getName());
			final int image_id;
			// XXX: hard coded image id by game type
			switch (type) {
				case CIVILIZATION_V:
					image_id = R.drawable.gamepad_toast_civilization;
					break;
				case DIABLO_3:
					image_id = R.drawable.gamepad_toast_diablo;
					break;
				case PES:
					image_id = R.drawable.gamepad_toast_pes;
					break;
				case WOW:
					image_id = R.drawable.gamepad_toast_wow;
					break;
				case PORTAL_2:
					image_id = R.drawable.gamepad_toast_portal;
					break;
				case SKYRIM:
					image_id = R.drawable.gamepad_toast_skyrim;
					break;
				default:
					// Game types without an image fall back to the title text through the zero id.
					image_id = 0;
					break;
			}
			if (image_id == 0) {
				showGenericToast(data);
			} else {
				showImageToast(image_id);
			}
		} else {
			showGenericToast(data);
		}
	}
	
	private void showImageToast(int image_id) {
		mImage.setImageResource(image_id);
		mToast.setView(mImageLayout);
		mToast.show();
	}

	/**
	 * Reuses the text layout, replacing whatever the previous call showed.
	 */
	private void showGenericToast(ProfileInfo data) {
		mText.setText(data.getTitle());
		mToast.setView(mTextLayout);
		mToast.show();
	}
}
