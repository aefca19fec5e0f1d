/*
 * Configures the game background view as an input device: a gesture detector, plus touch, generic
 * motion and key listeners, chosen from the bound profile. bindProfile resets the detector,
 * derives a game type from the profile name, maps the profile's gestures to actions on a
 * game-specific gesture listener, and then installs either the virtual-joystick listeners or
 * per-game mouse listeners wrapped by an Xbox 360 joystick listener. The three-finger tap listener
 * is applied only inside bindProfile, so it must be set before the profile is bound. Long press is
 * decided in layers: it is off first, a long-press gesture can change it, and the WOW and
 * CIVILIZATION_V types force it on.
 */
package com.galsario.remote.gamepad;

import android.view.View;

import com.galsario.remote.gamepad.dialog.GamepadGestureMapDialog.GestureType;
import com.galsario.remote.gamepad.dialog.GamepadGestureMapDialog.MoveModeType;
import com.galsario.remote.gamepad.dialog.GamepadGestureMapDialog.TriggerPositionType;
import com.galsario.remote.gamepad.profile.dao.GestureInfo;
import com.galsario.remote.gamepad.profile.dao.ProfileInfo;
import com.galsario.remote.gamepad.support.gesture.GameGestureListener;
import com.galsario.remote.gamepad.support.gesture.GameListenerFactory;
import com.galsario.remote.gamepad.support.gesture.GameListenerFactory.GameType;
import com.galsario.remote.gamepad.support.gesture.GestureAction;
import com.galsario.remote.gamepad.support.joystick.JoystickListener;
import com.galsario.remote.gamepad.support.joystick.JoystickListenerGameStop;
import com.galsario.remote.gamepad.support.joystick.JoystickListenerXbox360;
import com.galsario.remote.gamepad.support.key.GameKeySupport;
import com.galsario.remote.gamepad.support.mouse.GameSkyrimMouseMotionSupport;
import com.galsario.remote.gamepad.support.mouse.GameSkyrimMouseTouchSupport;
import com.galsario.remote.gamepad.support.mouse.GameWowMouseMotionSupport;
import com.galsario.remote.gamepad.support.mouse.GameWowMouseTouchSupport;
import com.galsario.remote.gamepad.view.GameBackgroundView;
import com.galsario.remote.gesture.GestureDetector;
import com.galsario.remote.gesture.MultiGestureDetector;
import com.galsario.remote.hotkey.Softkeyboard;
import com.galsario.remote.pad.thd.R;
import com.galsario.remote.session.support.GenericMotionSupport;
import com.galsario.remote.session.support.MouseTouchSupport;
import com.galsario.remote.utils.Common;

import java.util.List;

public class GameBackground implements IGamepadDevice {

    @SuppressWarnings( "unused" )
    private static final String TAG = "GameView";    

    @SuppressWarnings( "unused" )
    private static final boolean DEBUG = false;

    final private GameBackgroundView mView;
    final private GestureDetector mGestureDetector;
    
    private MultiGestureDetector.OnFingerTapListener mOnThreeFingerTapListener;

    public GameBackground( View container ) {
        // The container must hold a GameBackgroundView with this id; the cast fails on any other
        // view type.
        this.mView = (GameBackgroundView)container.findViewById( R.id.gamepad_widget_container_bg );
        // Created once and reused across profile binds; bindProfile clears its listeners each
        // time.
        this.mGestureDetector = new GestureDetector( this.mView.getContext() );
        this.mGestureDetector.setLongPressEnabled(false);
        this.mGeneralMotionSupport = new GenericMotionSupport();
        // The default touch support shares this detector, so gestures bound later are seen through
        // it.
        this.mGeneralTouchSupport = new MouseTouchSupport( this.mGestureDetector );
    }

    @Override
    public void onGamepadStart(final IGamepadContext ctx) {
        // Focus lets the key listener installed by bindProfile receive key events.
        this.mView.requestFocus();
    }

    @Override
    public void onGamepadStop( final IGamepadContext ctx ) {
    }

    @Override
    public View getDeviceView() {
        return this.mView;
    }

    public void setSoftKeyboard( final Softkeyboard kbd ) {
        this.mView.setSoftKeyboard( kbd );
    }

    public void setOnThreeFingerTapListener( final MultiGestureDetector.OnFingerTapListener listener ) {
        mOnThreeFingerTapListener = listener;
    }
    
    /**
     * Instance initializers run before the constructor body, so these defaults exist even though
     * they appear after it.
     */
    private final JoystickListener mJoystickListener = new JoystickListenerXbox360();
    private final View.OnKeyListener mGeneralKeySupport = new GameKeySupport();
    private View.OnGenericMotionListener mGeneralMotionSupport;
    private View.OnTouchListener mGeneralTouchSupport;


    public void bindProfile( final ProfileInfo profile ) {

        // Reset before each bind so that settings from an earlier profile do not leak into this
        // one.
        this.mGestureDetector.setLongPressEnabled( false );
        this.mGestureDetector.removeAllListeners();
        this.mGestureDetector.setOnThreeFingerTapListener( mOnThreeFingerTapListener );

        GameType gameType = GameType.GENERIC;
        // The profile name must match a GameType constant exactly. A null profile, a null name or
        // any other name falls back to GENERIC, since valueOf throws IllegalArgumentException for
        // unknown names.
        if ( profile != null && profile.getName() != null ) {
            try {
                 gameType = GameListenerFactory.GameType.valueOf( profile.getName() );
            } catch (IllegalArgumentException e) {
                gameType = GameListenerFactory.GameType.GENERIC;
            }
        }

        this.bindGestureListener( profile, gameType );

        // With the virtual joystick on, game-specific motion and key handling are skipped; only
        // the general touch support and a new GameStop joystick listener are used.
        if( Common.isEnableVirtualJoystick() ) {
            JoystickListener joystickListener = new JoystickListenerGameStop();
            this.mView.setOnTouchListener( this.mGeneralTouchSupport );
            this.mView.setOnGenericMotionListener( joystickListener.getOnGenericMotionListener() );
            this.mView.setOnKeyListener( joystickListener.getOnKeyListener() );
        }
        else {
            
            View.OnKeyListener listener = this.mGeneralKeySupport;
            View.OnGenericMotionListener motion = this.mGeneralMotionSupport;
            View.OnTouchListener touch = this.mGeneralTouchSupport;
            
            // GENERIC and other types keep the general supports. WOW and CIVILIZATION_V turn long
            // press on, overriding any profile gesture setting. SKYRIM and PORTAL_2 share the
            // Skyrim mouse supports.
            switch ( gameType ) {
            default:
                break;
            case WOW:
                this.mGestureDetector.setLongPressEnabled( true );
                motion = new GameWowMouseMotionSupport();
                touch = new GameWowMouseTouchSupport( this.mGestureDetector );
                break;
            case SKYRIM:
                motion = new GameSkyrimMouseMotionSupport();
                touch = new GameSkyrimMouseTouchSupport( this.mGestureDetector );
                break;
            case PORTAL_2:
                motion = new GameSkyrimMouseMotionSupport();
                touch = new GameSkyrimMouseTouchSupport( this.mGestureDetector );
                break;
            case CIVILIZATION_V:
                this.mGestureDetector.setLongPressEnabled( true );
                break;
            }

            this.mView.setOnTouchListener( touch );
            // The Xbox 360 joystick listener wraps the chosen motion and key listeners, so
            // controller input is handled before it reaches them.
            this.mView.setOnGenericMotionListener( this.mJoystickListener.getOnGenericMotionListener( motion ) );
            this.mView.setOnKeyListener( this.mJoystickListener.getOnKeyListener( listener ) );
        }
    }

    private void bindGestureListener( final ProfileInfo profile, final GameType profileType ) {

        // Actions are set on this listener, which is attached to the detector only at the end,
        // even when there is no profile.
        final GameGestureListener gameListener = GameListenerFactory.factory( profileType );
        if ( profile != null ) {

            final List<GestureInfo> gestureList = profile.getGestureList();
            // Each gesture entry sets one slot; a later entry of the same type replaces an earlier
            // one, and a disabled entry sets a null action.
            for ( GestureInfo gestureInfo : gestureList ) {

                final GestureType gestureType = gestureInfo.getType();
                GestureAction action;

                switch ( gestureType ) {
                case ONE_FINGER_TAP:
                    action = getActionByTriggerPos( gestureInfo.getTriggerPosition(), gestureInfo );
                    gameListener.setSingleTapAction( action );
                    break;

                case ONE_FINGER_LONGPRESS:
                    action = getActionByTriggerPos( gestureInfo.getTriggerPosition(), gestureInfo );
                    gameListener.setSingleHoldAction( action );
                    // Long press follows this gesture's enabled flag, but bindProfile can still
                    // force it on for some game types afterwards.
                    this.mGestureDetector.setLongPressEnabled( gestureInfo.isEnabled() );
                    break;

                case ONE_FINGER_DRAG:
                    action = getActionByMoveMode( gestureInfo.getMoveMode(), gestureInfo );
                    gameListener.setSingleDragAction( action );
                    break;

                case TWO_FINGER_TAP:
                    action = getActionByTriggerPos( gestureInfo.getTriggerPosition(), gestureInfo );
                    gameListener.setTwoFingerTapAction( action );
                    break;

                case TWO_FINGER_DRAG:
                    action = getActionByMoveMode( gestureInfo.getMoveMode(), gestureInfo );
                    gameListener.setTwoFingerDragAction( action );
                    break;
                };
            }
        }

        gameListener.bindDetector( this.mGestureDetector );
    }

    /**
     * Returns null for a disabled gesture. A CURSOR trigger acts at the cursor position; any other
     * trigger position acts where the finger touched.
     */
    private static GestureAction getActionByTriggerPos( final TriggerPositionType triggerPos, final GestureInfo gestureInfo ) {
        if ( !gestureInfo.isEnabled() ) {
            return null;
        }
        if ( triggerPos == TriggerPositionType.CURSOR ) {
            return new GestureAction.CursorPosAction( gestureInfo.getMouseClick(), gestureInfo );
        } else {
            return new GestureAction.TouchPosAction( gestureInfo.getMouseClick(), gestureInfo );
        }
    }

    /**
     * Relative moves (MOVEREL or MOVERELEX) carry the gesture's sensitivity and follow touch plus
     * cursor when the trigger is TOUCH, otherwise the cursor alone. Every other move mode acts at
     * the touch point with no sensitivity set.
     */
    private static GestureAction getActionByMoveMode( final MoveModeType moveMode, final GestureInfo gestureInfo ) {
        if ( !gestureInfo.isEnabled() ) {
            return null;
        }
        GestureAction action;
        if ( moveMode == MoveModeType.MOVEREL || moveMode == MoveModeType.MOVERELEX ) {
            if ( gestureInfo.getTriggerPosition() == TriggerPositionType.TOUCH ) {
                GestureAction.TouchAndCursorPosAction touchAction = new GestureAction.TouchAndCursorPosAction( gestureInfo.getMouseClick(), gestureInfo );
                touchAction.setSensitivity( gestureInfo.getSensitivity() );
                action = touchAction;
            } else {
                GestureAction.CursorPosAction cursorAction = new GestureAction.CursorPosAction( gestureInfo.getMouseClick(), gestureInfo );
                cursorAction.setSensitivity( gestureInfo.getSensitivity() );
                action = cursorAction;
            }
        } else {
            action = new GestureAction.TouchPosAction( gestureInfo.getMouseClick(), gestureInfo );
        }
        return action;
    }
    
}
