/*
 * An on-screen ImageButton that sends its presses to an actor built from the first action of its
 * ButtonInfo and swaps between up and down skins. In toggle mode one tap latches the button down
 * and the next tap releases it; otherwise the actor follows the finger. Gamepad start and stop
 * re-send or release a latched press, so the remote side matches the toggle state across sessions.
 */
package com.galsario.remote.gamepad;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.galsario.remote.gamepad.actor.ButtonActorLocalEvent;
import com.galsario.remote.gamepad.actor.IButtonActor;
import com.galsario.remote.gamepad.profile.dao.ButtonInfo;

public class GameButton extends ImageButton implements IGamepadDevice {

    @SuppressWarnings( "unused" )
    private static final String TAG = "IRISView";
    

    @SuppressWarnings( "unused" )
    private static final boolean DEBUG = false;


    private final RelativeLayout.LayoutParams mLayoutParams;

    private boolean mToggleMode;
    private boolean mToggleDown = false;

    private final ResourceHelper mRes;
    
    private int mSkinBackgroundUp;
    private int mSkinBackgroundDown;

    private int mSkinForegroundUp;
    private int mSkinForegroundDown;
    
    private ButtonInfo mInfo;
    private IButtonActor.Factory mFactory;
    private IButtonActor mActor;

    public GameButton(final Context context, final ButtonInfo info, final IButtonActor.Factory factory) {
        super(context);
        this.mLayoutParams = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        // The layout params are set up from the info here; initialize later overrides width and
        // height in pixels.
        GamepadUtil.initWidgetLayout( this.mLayoutParams, info );
        this.setLayoutParams( this.mLayoutParams );
        this.mRes = new ResourceHelper( context );
        this.mFactory = factory;
        this.initialize( info );
    }
    
    /**
     * Can be called again to rebind, and each call builds a new actor. Only action 0 of the list
     * is used, so the list must not be empty.
     */
    public void initialize( final ButtonInfo info ) {

        this.mInfo = info;
        this.mActor = this.mFactory.newButtonActor( this.mInfo.getActionList().get( 0 ), this.mInfo.getRepeatPolicy() );

        final ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        layoutParams.width = GamepadUtil.dpToPx( info.getWidth() );
        layoutParams.height = GamepadUtil.dpToPx( info.getHeight() );
        this.setLayoutParams( layoutParams );

        // image resources

        this.mSkinBackgroundUp = this.mRes.getImageResID( this.mInfo.getBackgroundUp() );
        this.mSkinBackgroundDown = this.mRes.getImageResID( this.mInfo.getBackgroundDown() );
        this.mSkinForegroundUp = this.mRes.getImageResID( this.mInfo.getForegroundUp() );
        this.mSkinForegroundDown = this.mRes.getImageResID( this.mInfo.getForegroundDown() );

        // A missing pressed foreground (lookup gives 0) reuses the released one, so the icon never
        // vanishes while pressed.
        if( this.mSkinForegroundDown == 0 ) {
            this.mSkinForegroundDown = this.mSkinForegroundUp;
        }

        this.mToggleMode = this.mInfo.getToggleMode();

        this.setPadding( 0, 0, 0, 0 );
        this.setUpSkin();
    }

    @Override
    public boolean onTouchEvent( MotionEvent event ) {
        // Toggle example: the first tap's down latches and sends down, and its up is ignored. The
        // second tap's down unlatches and sends nothing, and its up sends the release.
        // Multi-pointer action codes fall through to default.
        switch( event.getAction() ) {
        default:
            break;
        case MotionEvent.ACTION_DOWN:
            if( this.mToggleMode ) {
                this.mToggleDown = !this.mToggleDown;
                if( this.mToggleDown ) {
                    this.doButtonDown();
                }
            }
            else {
                this.doButtonDown();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if( this.mToggleMode ) {
                if( !this.mToggleDown ) {
                    this.doButtonUp();
                }
            }
            else {
                this.doButtonUp();
            }
            break;
        }
        // Consuming every event is what makes ACTION_UP and ACTION_CANCEL reach this view after
        // the down.
        return true;
    }

    @Override
    public void onGamepadStart( IGamepadContext ctx ) {
        // The context is passed on only when the button's actor is itself a local-event actor.
        if( this.mActor instanceof ButtonActorLocalEvent ) {
            ((ButtonActorLocalEvent)this.mActor).setContext( ctx );
        }
        // A button still latched from a previous session presses again when the gamepad restarts.
        if( this.mToggleDown ) {
            this.doButtonDown();
        }
    }

    @Override
    public void onGamepadStop( IGamepadContext ctx ) {
        // Releases the actor but leaves mToggleDown and the down skin unchanged, so onGamepadStart
        // can press it again.
        if( this.mToggleDown ) {
            this.mActor.onButtonUp();
        }
    }
    
    private void doButtonDown() {
        this.setDownSkin();
        this.mActor.onButtonDown();
    }

    private void doButtonUp() {
        this.mActor.onButtonUp();
        this.setUpSkin();
    }
    
    private void setUpSkin() {
        this.setBackgroundResource( this.mSkinBackgroundUp );
        this.setImageResource( this.mSkinForegroundUp );
    }

    private void setDownSkin() {
        this.setBackgroundResource( this.mSkinBackgroundDown );
        this.setImageResource( this.mSkinForegroundDown );
    }

    @Override
    public View getDeviceView() {
        return this;
    }
    
}
