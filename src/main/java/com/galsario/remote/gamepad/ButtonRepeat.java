/*
 * Turns one physical press of a button actor into repeated synthetic presses on a shared
 * single-thread scheduler, following a repeat policy. The singleton keeps a map of pressed actors
 * so that a duplicate down is ignored until the matching up removes the entry. Each RepeatTask is
 * both the actor wrapper and the Runnable its scheduled futures run. A task must get onButtonDown
 * before onButtonUp, and its periodic ticks stop only when onButtonUp sets the cancel flag and
 * cancels the futures.
 */
package com.galsario.remote.gamepad;

import com.galsario.remote.gamepad.actor.IButtonActor;
import com.galsario.remote.gamepad.actor.NullActor;
import com.galsario.remote.gamepad.profile.dao.DeviceInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ButtonRepeat {
	
	/**
	 * Created lazily by getInstance; all tasks built through it share the one mTimer thread, so
	 * their ticks never run at the same time.
	 */
	static ButtonRepeat mInstance = null;
	
    /**
     * Offset in milliseconds between the up ticks and the down ticks in ALL mode, so the two
     * alternate instead of firing together.
     */
    public static final int REPEAT_UP_DOWN_INTERVAL = 50;

	public static final int BUTTON_STATE_DOWN = 0;
	public static final int BUTTON_STATE_UP = 1;
	
    /**
     * Holds only actors that are currently pressed through onButtonDown; onButtonUp removes the
     * entry.
     */
    private final Map<IButtonActor, RepeatTask> mMapping = new HashMap<IButtonActor, RepeatTask>();

    private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor ();
    
	public static ButtonRepeat getInstance() {
		if ( mInstance == null ) {
			mInstance = new ButtonRepeat();
		}
		return mInstance;
	}
    
    public RepeatTask newTask( IButtonActor item, DeviceInfo.RepeatPolicy policy ) {
        return new RepeatTask( item, policy, mTimer );
    }

    /**
     * Returns true only when the actor was not already pressed; a second down for a mapped actor
     * starts nothing and returns false.
     */
    public boolean onButtonDown( IButtonActor item, DeviceInfo.RepeatPolicy policy ) {
        boolean unique = false;
        if( !mMapping.containsKey( item ) ) {
            
            final RepeatTask info = newTask( item, policy );
            mMapping.put( item, info );
            
            info.onButtonDown();
            unique = true;
        }
        return unique;
    }

    public void onButtonUp( IButtonActor item ) {
        RepeatTask info = mMapping.remove( item );
        info.onButtonUp();
    }
    
	public static class RepeatTask extends NullActor implements Runnable {
		
		ScheduledFuture<?> mDownTask = null;
		ScheduledFuture<?> mUpTask = null;

		/**
		 * Tracks the last edge sent to the actor; run alternates it in ALL mode and onButtonUp
		 * uses it to avoid sending a second up.
		 */
		int mButtonState = BUTTON_STATE_DOWN;

		/**
		 * Starts true so the first onButtonDown is allowed; false means ticks are live.
		 */
		boolean mCancelled = true;

        /**
         * When set, onButtonDown refuses to start the task.
         */
        public boolean mInvalid = false;
		
		public final IButtonActor mActor;

        final DeviceInfo.RepeatPolicy mPolicy;

        final ScheduledExecutorService mExecutor;

		RepeatTask( IButtonActor item, DeviceInfo.RepeatPolicy policy, ScheduledExecutorService executor ) {
			this.mActor = item;
            this.mPolicy = policy;
            this.mExecutor = executor;
		}
		
		public boolean isCancelled() {
			return this.mCancelled;
		}
		
        @Override
        public void onButtonDown() {
            
            if( mInvalid ) {
                throw new IllegalStateException( "invalid" );
            }
            if( !mCancelled ) {
                throw new IllegalStateException( "already started" );
            }
            
			mActor.onButtonDown();
			
			mButtonState = BUTTON_STATE_DOWN;
			mCancelled = false;
            
            // ALL schedules this task twice. With nInitialDelay 300 and nRepeatDelay 100, ticks
            // fire at 300 (up), 350 (down), 400 (up), 450 (down), and so on. DOWN only resends the
            // down edge, and NONE sends the single down above.
            switch( mPolicy.eMode ) {
            default:
                throw new IllegalArgumentException( "invalid repeat mode" );
            case ALL:
                mDownTask = mExecutor.scheduleWithFixedDelay( this, mPolicy.nInitialDelay + REPEAT_UP_DOWN_INTERVAL, mPolicy.nRepeatDelay, TimeUnit.MILLISECONDS );
                mUpTask  = mExecutor.scheduleWithFixedDelay( this, mPolicy.nInitialDelay, mPolicy.nRepeatDelay, TimeUnit.MILLISECONDS );
                break;
            case DOWN:
                mDownTask = mExecutor.scheduleWithFixedDelay( this, mPolicy.nInitialDelay, mPolicy.nRepeatDelay, TimeUnit.MILLISECONDS );
                break;
            case NONE:
                break;
            }
		}
		
        @Override
        public void onButtonUp() {
            // The flag goes first: a tick that runs before it still sees both tasks, and one that
            // runs after it does nothing.
            synchronized( this ) {
                mCancelled = true;
            }
            if ( mUpTask != null ) {
                this.cancelTask( mUpTask );
                mUpTask = null;
            }
            if ( mDownTask != null ) {
                this.cancelTask( mDownTask );
                mDownTask = null;
            }
            // In DOWN or NONE mode the state stays DOWN, so the real up is sent here; in ALL mode
            // it is skipped if the last tick already released.
            if ( mButtonState != BUTTON_STATE_UP ) {
                mActor.onButtonUp();
                mButtonState = BUTTON_STATE_UP;
            }
        }
        
		/**
		 * Synchronized with the flag write in onButtonUp, so a tick either completes first or sees
		 * mCancelled and does nothing. The choice is made from mButtonState rather than from which
		 * future fired.
		 */
		public synchronized void run() {
            if ( !mCancelled ) {
                // No up future means DOWN mode, where each tick is just another down edge.
                if ( mUpTask == null ) {
                    mActor.onButtonDown();
                }
                else {
                    if ( mButtonState == BUTTON_STATE_DOWN ) {
                        mActor.onButtonUp();
                        mButtonState = BUTTON_STATE_UP;
                    }
                    else {
                        mActor.onButtonDown();
                        mButtonState = BUTTON_STATE_DOWN;
                    }
                }
            }
		}

        @Override
        public void setParamf(final int param, final float radian) {
            mActor.setParamf( param, radian );
        }
        
		private void cancelTask( ScheduledFuture<?> task ) {
			// false lets a tick that is already running finish rather than interrupting the
			// scheduler thread.
			task.cancel( false );
		}
		
	}
	
}
