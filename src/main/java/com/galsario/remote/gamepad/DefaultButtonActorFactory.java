/*
 * Builds the actor for one button action: one actor for each event, joined by a dispatcher when
 * there are several, then wrapped for a down-only or up-only trigger, and finally wrapped in a
 * repeat task unless the policy mode is NONE. The factory is a singleton, and all repeat tasks it
 * creates share the ButtonRepeat scheduler.
 */
package com.galsario.remote.gamepad;

import com.galsario.remote.gamepad.actor.ButtonActorCustomEvent;
import com.galsario.remote.gamepad.actor.ButtonActorKeyboardEvent;
import com.galsario.remote.gamepad.actor.ButtonActorLocalEvent;
import com.galsario.remote.gamepad.actor.ButtonActorMouseEvent;
import com.galsario.remote.gamepad.actor.DispatchingActor;
import com.galsario.remote.gamepad.actor.DownActor;
import com.galsario.remote.gamepad.actor.IButtonActor;
import com.galsario.remote.gamepad.actor.UpActor;
import com.galsario.remote.gamepad.profile.dao.ActionInfo;
import com.galsario.remote.gamepad.profile.dao.ButtonInfo;
import com.galsario.remote.gamepad.profile.dao.DeviceInfo;

public class DefaultButtonActorFactory implements IButtonActor.Factory {

    private static DefaultButtonActorFactory INSTANCE = new DefaultButtonActorFactory();

    /**
     * Taken from the ButtonRepeat singleton, so every repeat task uses its one scheduler thread.
     */
    private final ButtonRepeat mRepeater = ButtonRepeat.getInstance();

    @Override
    public IButtonActor newButtonActor( ActionInfo action, DeviceInfo.RepeatPolicy policy ) {

        ActionInfo.Event[] evlist = action.getEvents();
        // An action with no events is rejected, so callers always receive a non-empty actor chain.
        if( evlist.length == 0 ) {
            throw new IllegalArgumentException( "empty event list" );
        }

        IButtonActor[] aktlist = new IButtonActor[evlist.length];
        for( int len = aktlist.length, i = 0; i < len; ++i ) {
            aktlist[i] = newSimpleButtonActor( evlist[i] );
        }

        IButtonActor actor;
        if( aktlist.length == 1 ) {
            actor = aktlist[0];
        }
        else {
            actor = new DispatchingActor( aktlist );
        }
        
        String trigger = action.getTrigger();
        if( trigger != null ) {
            // The down trigger is checked first, so a trigger string that contains both markers
            // gives a DownActor.
            if( trigger.indexOf( ButtonInfo.TRIGGER_DOWN ) >= 0 ) {
                actor = new DownActor( actor );
            }
            else if( trigger.indexOf( ButtonInfo.TRIGGER_UP ) >= 0 ) {
                actor = new UpActor( actor );
            }
        }
        
        // Every mode except NONE, ALL and DOWN included, wraps the chain in a RepeatTask; that
        // task then acts as the button's actor.
        switch( policy.eMode ) {
        default:
            actor = mRepeater.newTask( actor, policy );
            break;
        case NONE:
            break;
        }
        
        return actor;
    }

    /**
     * Picks the concrete actor class from the kind of the event's code.
     */
    private IButtonActor newSimpleButtonActor( ActionInfo.Event ev ) {
        IButtonActor akt = null;
        switch( ev.eCode.kind ) {
        case MOUSE:
            akt = new ButtonActorMouseEvent( ev );
            break;
        case KEYBOARD:
            akt = new ButtonActorKeyboardEvent( ev );
            break;
        case LOCAL:
            akt = new ButtonActorLocalEvent( ev );
            break;
        case CUSTOM:
            akt = new ButtonActorCustomEvent( ev );
            break;
        }
        return akt;
    }
    
    public static IButtonActor.Factory getInstance() {
        return INSTANCE;
    }
    
}
