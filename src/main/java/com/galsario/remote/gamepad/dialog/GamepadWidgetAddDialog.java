/*
 * Shows a tabbed picker of icon grids (mouse buttons, letters, digits, function keys, directions,
 * other keys) and turns the user's choice into a new widget for the gamepad editor. onCreate
 * builds one TabHost tab per group and binds each GridView to a GridIconAdapter over one
 * GridIconBean array, with this dialog as the click listener. The adapter stores each cell's bean
 * in the view tag, and onItemClick reads it back to build an EditableButtonInfo with fixed layout
 * defaults. The direction tab also holds a control that adds a preset joystick through
 * onAddJoystick. Both add paths dismiss the dialog and log the current tab tag to analytics, and
 * the selected tab survives instance-state saves through a bundle entry.
 */
package com.galsario.remote.gamepad.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;

import com.galsario.remote.flurry.FlurryAgentWrapper;
import com.galsario.remote.gamepad.GamepadUtil;
import com.galsario.remote.gamepad.ResourceHelper;
import com.galsario.remote.gamepad.editor.EditableButtonInfo;
import com.galsario.remote.gamepad.editor.EditableJoystickInfo;
import com.galsario.remote.gamepad.editor.Editor;
import com.galsario.remote.gamepad.editor.JoystickInfoEditor;
import com.galsario.remote.gamepad.profile.dao.ActionInfo;
import com.galsario.remote.gamepad.profile.dao.DeviceInfo;
import com.galsario.remote.gamepad.profile.dao.EventCode;
import com.galsario.remote.gamepad.profile.dao.JoystickInfo;
import com.galsario.remote.gamepad.profile.dao.LayoutGravity;
import com.galsario.remote.pad.thd.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Works with or without an Editor; without one, a choice only dismisses the dialog and logs the
 * tab.
 */
public class GamepadWidgetAddDialog extends AlertDialog implements AdapterView.OnItemClickListener {
	private static final String TAG = "Gamepad";
	@SuppressWarnings("unused")
	private static final boolean DEBUG = false;
	
	/**
	 * These strings are the TabHost tags, the value saved under K_CURRENT_TAB and looked up again
	 * on restore, and the "TYPE" value sent with the analytics event, so renaming one changes all
	 * three.
	 */
	private static final String
		TAB_MOUSE = "Mouse",
		TAB_DIR = "Direction",
		TAB_OTHERS = "Others",
		TAB_A_Z = "Alphabet",
		TAB_F1_F12 = "Function",
		TAB_0_9 = "Number";

	
	/**
	 * Null when built through the one-argument constructor; both add paths check it before calling
	 * addWidgetInfo.
	 */
	private final Editor mEditor;
	/**
	 * Maps a bean's drawable id back to an image name, which becomes the new button's icon and
	 * foreground.
	 */
	private final ResourceHelper mRes;

	public GamepadWidgetAddDialog(Context context) {
		this(context, null);
	}
	
	public GamepadWidgetAddDialog(Context context, Editor editor) {
		super(context);
		mRes = new ResourceHelper(context);
		mEditor = editor;
	}
	
	/**
	 * One grid cell: the drawable it shows, the event the new button sends, and two extra values
	 * passed unchanged into ActionInfo.Event; the two-argument constructor sets both to 0.
	 */
	private static class GridIconBean {
		public final int resourceId;
		public final EventCode eventCode;
		public final int data1;
		public final int data2;
		
		public GridIconBean(int resourceId, EventCode code) {
			this.resourceId = resourceId;
			this.eventCode = code;
			this.data1 = 0;
			this.data2 = 0;
		}
		
		public GridIconBean(int resourceId, EventCode code, int data1, int data2) {
			this.resourceId = resourceId;
			this.eventCode = code;
			this.data1 = data1;
			this.data2 = data2;
		}
	}
	
	/**
	 * The two wheel entries share MOUSE_WHEEL and differ only in data2, -5 for scroll up and 5 for
	 * scroll down; every other entry keeps the zero defaults.
	 */
	private GridIconBean[] mThumbMouseIds = new GridIconBean[] {
			new GridIconBean(R.drawable.std_gp_bg_leftmouse, EventCode.MOUSE_BUTTON_LEFT),
			new GridIconBean(R.drawable.std_gp_bg_rightmouse, EventCode.MOUSE_BUTTON_RIGHT),
			new GridIconBean(R.drawable.std_mouse_middle, EventCode.MOUSE_BUTTON_MIDDLE),
			new GridIconBean(R.drawable.std_mouse_scrollup, EventCode.MOUSE_WHEEL, 0, -5),
			new GridIconBean(R.drawable.std_mouse_scrolldown, EventCode.MOUSE_WHEEL, 0, 5)
	};
	
	/**
	 * Array order is the order the cells appear in the grid, 0 through 9 here.
	 */
	private GridIconBean[] mThumbDigitIds = new GridIconBean[] {
			new GridIconBean(R.drawable.std_gp_btn_0, EventCode.KEYCODE_0),
			new GridIconBean(R.drawable.std_gp_btn_1, EventCode.KEYCODE_1),
			new GridIconBean(R.drawable.std_gp_btn_2, EventCode.KEYCODE_2),
			new GridIconBean(R.drawable.std_gp_btn_3, EventCode.KEYCODE_3),
			new GridIconBean(R.drawable.std_gp_btn_4, EventCode.KEYCODE_4),
			new GridIconBean(R.drawable.std_gp_btn_5, EventCode.KEYCODE_5),
			new GridIconBean(R.drawable.std_gp_btn_6, EventCode.KEYCODE_6),
			new GridIconBean(R.drawable.std_gp_btn_7, EventCode.KEYCODE_7),
			new GridIconBean(R.drawable.std_gp_btn_8, EventCode.KEYCODE_8),
			new GridIconBean(R.drawable.std_gp_btn_9, EventCode.KEYCODE_9)
	};
	
	/**
	 * Twenty-six letter keys, A to Z in grid order.
	 */
	private GridIconBean[] mThumbAlphabetIds = new GridIconBean[] {
			new GridIconBean(R.drawable.std_gp_btn_a, EventCode.KEYCODE_A),
			new GridIconBean(R.drawable.std_gp_btn_b, EventCode.KEYCODE_B),
			new GridIconBean(R.drawable.std_gp_btn_c, EventCode.KEYCODE_C),
			new GridIconBean(R.drawable.std_gp_btn_d, EventCode.KEYCODE_D),
			new GridIconBean(R.drawable.std_gp_btn_e, EventCode.KEYCODE_E),
			new GridIconBean(R.drawable.std_gp_btn_f, EventCode.KEYCODE_F),
			new GridIconBean(R.drawable.std_gp_btn_g, EventCode.KEYCODE_G),
			new GridIconBean(R.drawable.std_gp_btn_h, EventCode.KEYCODE_H),
			new GridIconBean(R.drawable.std_gp_btn_i, EventCode.KEYCODE_I),
			new GridIconBean(R.drawable.std_gp_btn_j, EventCode.KEYCODE_J),
			new GridIconBean(R.drawable.std_gp_btn_k, EventCode.KEYCODE_K),
			new GridIconBean(R.drawable.std_gp_btn_l, EventCode.KEYCODE_L),
			new GridIconBean(R.drawable.std_gp_btn_m, EventCode.KEYCODE_M),
			new GridIconBean(R.drawable.std_gp_btn_n, EventCode.KEYCODE_N),
			new GridIconBean(R.drawable.std_gp_btn_o, EventCode.KEYCODE_O),
			new GridIconBean(R.drawable.std_gp_btn_p, EventCode.KEYCODE_P),
			new GridIconBean(R.drawable.std_gp_btn_q, EventCode.KEYCODE_Q),
			new GridIconBean(R.drawable.std_gp_btn_r, EventCode.KEYCODE_R),
			new GridIconBean(R.drawable.std_gp_btn_s, EventCode.KEYCODE_S),
			new GridIconBean(R.drawable.std_gp_btn_t, EventCode.KEYCODE_T),
			new GridIconBean(R.drawable.std_gp_btn_u, EventCode.KEYCODE_U),
			new GridIconBean(R.drawable.std_gp_btn_v, EventCode.KEYCODE_V),
			new GridIconBean(R.drawable.std_gp_btn_w, EventCode.KEYCODE_W),
			new GridIconBean(R.drawable.std_gp_btn_x, EventCode.KEYCODE_X),
			new GridIconBean(R.drawable.std_gp_btn_y, EventCode.KEYCODE_Y),
			new GridIconBean(R.drawable.std_gp_btn_z, EventCode.KEYCODE_Z)
	};	
	
	/**
	 * F1 to F12 in grid order.
	 */
	private GridIconBean[] mThumbFuncIds = new GridIconBean[] {
			new GridIconBean(R.drawable.std_gp_btn_f1, EventCode.KEYCODE_F1),
			new GridIconBean(R.drawable.std_gp_btn_f2, EventCode.KEYCODE_F2),
			new GridIconBean(R.drawable.std_gp_btn_f3, EventCode.KEYCODE_F3),
			new GridIconBean(R.drawable.std_gp_btn_f4, EventCode.KEYCODE_F4),
			new GridIconBean(R.drawable.std_gp_btn_f5, EventCode.KEYCODE_F5),
			new GridIconBean(R.drawable.std_gp_btn_f6, EventCode.KEYCODE_F6),
			new GridIconBean(R.drawable.std_gp_btn_f7, EventCode.KEYCODE_F7),
			new GridIconBean(R.drawable.std_gp_btn_f8, EventCode.KEYCODE_F8),
			new GridIconBean(R.drawable.std_gp_btn_f9, EventCode.KEYCODE_F9),
			new GridIconBean(R.drawable.std_gp_btn_f10, EventCode.KEYCODE_F10),
			new GridIconBean(R.drawable.std_gp_btn_f11, EventCode.KEYCODE_F11),
			new GridIconBean(R.drawable.std_gp_btn_f12, EventCode.KEYCODE_F12)
	};
	
	/**
	 * Arrow keys shown in the direction tab's grid, next to the joystick control.
	 */
	private GridIconBean[] mThumbDirectionIds = new GridIconBean[] {
			new GridIconBean(R.drawable.std_gp_btn_pan_up, EventCode.KEYCODE_UP),
			new GridIconBean(R.drawable.std_gp_btn_pan_down, EventCode.KEYCODE_DOWN),
			new GridIconBean(R.drawable.std_gp_btn_pan_left, EventCode.KEYCODE_LEFT),
			new GridIconBean(R.drawable.std_gp_btn_pan_right, EventCode.KEYCODE_RIGHT)
	};
	
	/**
	 * The backspace icon maps to KEYCODE_DELETE while the delete icon maps to KEYCODE_FORWARD_DEL.
	 */
	private GridIconBean[] mThumbOtherIds = new GridIconBean[] {
			new GridIconBean(R.drawable.std_gp_btn_alt_l, EventCode.KEYCODE_ALT_LEFT),
			new GridIconBean(R.drawable.std_gp_btn_alt_r, EventCode.KEYCODE_ALT_RIGHT),
			new GridIconBean(R.drawable.std_gp_btn_backspace, EventCode.KEYCODE_DELETE),
			new GridIconBean(R.drawable.std_gp_btn_caps_lock, EventCode.KEYCODE_CAPS_LOCK),
			new GridIconBean(R.drawable.std_gp_btn_ctrl_l, EventCode.KEYCODE_CTRL_LEFT),
			new GridIconBean(R.drawable.std_gp_btn_ctrl_r, EventCode.KEYCODE_CTRL_RIGHT),
			new GridIconBean(R.drawable.std_gp_btn_delete, EventCode.KEYCODE_FORWARD_DEL),
			new GridIconBean(R.drawable.std_gp_btn_end, EventCode.KEYCODE_MOVE_END),
			new GridIconBean(R.drawable.std_gp_btn_enter, EventCode.KEYCODE_ENTER),
			new GridIconBean(R.drawable.std_gp_btn_esc, EventCode.KEYCODE_ESC),
			new GridIconBean(R.drawable.std_gp_btn_home, EventCode.KEYCODE_MOVE_HOME),
			new GridIconBean(R.drawable.std_gp_btn_insert, EventCode.KEYCODE_INSERT),
			new GridIconBean(R.drawable.std_gp_btn_num_lock, EventCode.KEYCODE_NUM_LOCK),
			new GridIconBean(R.drawable.std_gp_btn_pagedown, EventCode.KEYCODE_PAGE_DOWN),
			new GridIconBean(R.drawable.std_gp_btn_pageup, EventCode.KEYCODE_PAGE_UP),
			new GridIconBean(R.drawable.std_gp_btn_shift_l, EventCode.KEYCODE_SHIFT_LEFT),
			new GridIconBean(R.drawable.std_gp_btn_shift_r, EventCode.KEYCODE_SHIFT_RIGHT),
			new GridIconBean(R.drawable.std_gp_btn_space, EventCode.KEYCODE_SPACE),
			new GridIconBean(R.drawable.std_gp_btn_tab, EventCode.KEYCODE_TAB)			
	};
	
	/**
	 * Builds each cell as an ImageView in code; getView never calls super, so the text view
	 * resource id passed in (0 at every call site) is not used to inflate anything.
	 */
	private class GridIconAdapter extends ArrayAdapter<GridIconBean> {
		public GridIconAdapter(Context context, int textViewResourceId, List<GridIconBean> objects) {
			super(context, textViewResourceId, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// A new cell gets fit-center scaling, wrap-content size and the released-button
			// background, then this position's icon and bean.
			if (convertView == null) {
				ImageView iv = new ImageView(getContext());
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
				iv.setLayoutParams(lp);
				iv.setBackgroundResource(R.drawable.std_gp_bg_released);
				iv.setImageResource(getItem(position).resourceId);
				// The bean travels in the view tag; onItemClick reads it from the clicked view
				// rather than looking it up by position.
				iv.setTag(getItem(position));
				
				// Cells showing the joystick nub drawable get no background.
				if (getItem(position).resourceId == R.drawable.joystick_nub)
					iv.setBackgroundResource(0);
				
				view = iv;
			} else {
				// A recycled cell may have shown another position, so it takes this one's icon and
				// bean.
				view = convertView;
				((ImageView) view).setImageResource(getItem(position).resourceId);
				view.setTag(getItem(position));
			}			
			return view;
		}
	}
	
	private TabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The view and title are set before super.onCreate at the end, which builds the
		// AlertDialog's content from them.
		View view = getLayoutInflater().inflate(R.layout.gamepad_editor_button_add_dialog, null);
		setView(view);
		setTitle(R.string.gamepad_editor_add_dlg_title);		
		
		mTabHost = (TabHost) view.findViewById(R.id.editor_button_add_tabhost);
		// setup() must run before addTab when the TabHost is found by id in an inflated layout
		// rather than hosted by a TabActivity.
		mTabHost.setup();
		
		// Tabs appear in the order they are added: Mouse, Alphabet, Number, Function, Direction,
		// Others. For most tabs the content id is the GridView itself.
		mTabHost.addTab(mTabHost.newTabSpec(TAB_MOUSE)
				.setIndicator(getContext().getString(R.string.gamepad_editor_add_dlg_tab_mouse))
				.setContent(R.id.editor_button_add_tab_mouse));
		GridView mouseGridView = (GridView) view.findViewById(R.id.editor_button_add_tab_mouse);
		mouseGridView.setAdapter(new GridIconAdapter(getContext(), 0, Arrays.asList(mThumbMouseIds)));
		mouseGridView.setOnItemClickListener(this);
		
		mTabHost.addTab(mTabHost.newTabSpec(TAB_A_Z)
				.setIndicator(getContext().getString(R.string.gamepad_editor_add_dlg_tab_a_z))
				.setContent(R.id.editor_button_add_tab_a_z));
		GridView azGridView = (GridView) view.findViewById(R.id.editor_button_add_tab_a_z);
		azGridView.setAdapter(new GridIconAdapter(getContext(), 0, Arrays.asList(mThumbAlphabetIds)));
		azGridView.setOnItemClickListener(this);
		
		mTabHost.addTab(mTabHost.newTabSpec(TAB_0_9)
				.setIndicator(getContext().getString(R.string.gamepad_editor_add_dlg_tab_0_9))
				.setContent(R.id.editor_button_add_tab_0_9));
		GridView number = (GridView) view.findViewById(R.id.editor_button_add_tab_0_9);
		number.setAdapter(new GridIconAdapter(getContext(), 0, Arrays.asList(mThumbDigitIds)));
		number.setOnItemClickListener(this);
		
		mTabHost.addTab(mTabHost.newTabSpec(TAB_F1_F12)
				.setIndicator(getContext().getString(R.string.gamepad_editor_add_dlg_tab_f1_f12))
				.setContent(R.id.editor_button_add_tab_f1_f12));
		GridView func = (GridView) view.findViewById(R.id.editor_button_add_tab_f1_f12);
		func.setAdapter(new GridIconAdapter(getContext(), 0, Arrays.asList(mThumbFuncIds)));
		func.setOnItemClickListener(this);
		
		mTabHost.addTab(mTabHost.newTabSpec(TAB_DIR)
				.setIndicator(getContext().getString(R.string.gamepad_editor_add_dlg_tab_direction))
				.setContent(R.id.editor_button_add_tab_direction));
		// Unlike the other tabs, the direction content id is a container, so the grid and the
		// joystick control are looked up by their own ids.
		GridView dirGridView = (GridView) view.findViewById(R.id.editor_button_add_tab_direction_grid);
		dirGridView.setAdapter(new GridIconAdapter(getContext(), 0, Arrays.asList(mThumbDirectionIds)));
		dirGridView.setOnItemClickListener(this);
		// The joystick control is a plain view with its own click listener, not a grid cell, so it
		// bypasses onItemClick.
		view.findViewById(R.id.editor_button_add_tab_direction_joystick).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAddJoystick();
			}
		});
		
		mTabHost.addTab(mTabHost.newTabSpec(TAB_OTHERS)
				.setIndicator(getContext().getString(R.string.gamepad_editor_add_dlg_tab_others))
				.setContent(R.id.editor_button_add_tab_others));
		GridView otherGridView = (GridView) view.findViewById(R.id.editor_button_add_tab_others);
		otherGridView.setAdapter(new GridIconAdapter(getContext(), 0, Arrays.asList(mThumbOtherIds)));
		otherGridView.setOnItemClickListener(this);
		
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Bundle key holding the current tab's tag, one of the TAB_ strings.
	 */
	private static final String K_CURRENT_TAB = "currentTab";
	
	/**
	 * super creates the dialog first if it is not created yet, so mTabHost is set when the tab is
	 * restored. The stored string is one of the TAB_ tags.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mTabHost.setCurrentTabByTag(savedInstanceState.getString(K_CURRENT_TAB));
	}
	
	@Override
	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();
		// Stores the tag rather than the index, so restore matches tabs by tag.
		state.putString(K_CURRENT_TAB, mTabHost.getCurrentTabTag());
		return state;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
		// Bean placed in the tag by GridIconAdapter.getView for this cell's position.
		GridIconBean bean = (GridIconBean) view.getTag();
		
		if (mEditor != null) 
		{
			EditableButtonInfo btnInfo = new EditableButtonInfo();
			
			ActionInfo.Event event = new ActionInfo.Event(bean.eventCode, bean.data1, bean.data2);
			
			String img_name = mRes.getImageResName(bean.resourceId);
			// Button side defaults to 60; on TV density the value is passed through
			// GamepadUtil.pxToDP instead.
			int size = 60;
			DisplayMetrics dm = getContext().getResources().getDisplayMetrics(); 
			if (dm.densityDpi == DisplayMetrics.DENSITY_TV) {
				size = GamepadUtil.pxToDP(60);
			}
			
			// A new button sits at bottom centre with layout values (0, 0, 0, 200), uses the fixed
			// released/pressed background images, and shows the picked icon as both default icon
			// and foreground. flush() is called after every setter and before the info is handed
			// to the editor.
			btnInfo.setPrimaryEvent(event);
			btnInfo.setGravity(LayoutGravity.CENTER_BOTTOM);
			btnInfo.setLayout(0, 0, 0, 200);
			btnInfo.setSize(size, size);
			btnInfo.setDefaultIcon(img_name);
			btnInfo.setDefaultBackground("std_gp_bg_released.png", "std_gp_bg_pressed.png");
			btnInfo.setForeground(img_name);
			btnInfo.flush();
			
			mEditor.addWidgetInfo(btnInfo);
		}
		
		// Dismisses whether or not a widget was added.
		dismiss();
		
		HashMap<String, String> params = new HashMap<String, String>();
		// Logs the tab that is current at click time, e.g. "Alphabet" after picking a letter.
		params.put("TYPE", mTabHost.getCurrentTabTag());
		FlurryAgentWrapper.logEvent("GAMEPAD_EDITOR_ADD_TYPE", params);
	}
	
	/**
	 * Adds a joystick with a fixed preset in place of a button built from a bean; called only from
	 * the direction tab's joystick control.
	 */
	private void onAddJoystick() {
		if (mEditor != null) {
			// Same density rule as buttons but with 160 as the base size.
			int size = 160;
			DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
			if (dm.densityDpi == DisplayMetrics.DENSITY_TV) {
				size = GamepadUtil.pxToDP(160);
			}
			
			EditableJoystickInfo joystickInfo = new EditableJoystickInfo();
			// Placed at bottom centre with layout values (0, 0, 0, 140), nub and pad skins given
			// by file name, the P4TO8 mode, the predefined DPAD mapping, and RepeatMode.NONE with
			// the values 200 and 50.
			joystickInfo.setGravity(LayoutGravity.CENTER_BOTTOM);
			joystickInfo.setLayout(0, 0, 0, 140);
			joystickInfo.setSkin("joystick_nub.png", null, "joystick_pad.png", null);
			joystickInfo.setSize(size);
			joystickInfo.setMode(JoystickInfo.JoystickMode.P4TO8);
			joystickInfo.setAppearance(80f, 40f);
			joystickInfo.setNubMotionRange(20f, 40f, 80f);
			joystickInfo.setMapping(JoystickInfoEditor.PredefinedMapping.DPAD);
			joystickInfo.setRepeatPolicy(DeviceInfo.RepeatMode.NONE, 200, 50);
			
			mEditor.addWidgetInfo(joystickInfo);
		}
		
		// Dismisses whether or not the joystick was added.
		dismiss();
		
		HashMap<String, String> params = new HashMap<String, String>();
		// Since the joystick control lives on the direction tab, the logged TYPE here is normally
		// "Direction".
		params.put("TYPE", mTabHost.getCurrentTabTag());
		FlurryAgentWrapper.logEvent("GAMEPAD_EDITOR_ADD_TYPE", params);
	}
}
