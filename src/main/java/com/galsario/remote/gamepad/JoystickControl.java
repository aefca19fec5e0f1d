/*
 * Turns a joystick offset into pressed and released direction buttons. The constructor builds one
 * repeat task for each direction that has an action in the profile. It also picks a mapper for the
 * joystick mode; the mapper turns an angle into a set of regions. Each setOffset call compares the
 * new region set with the regions still held. It releases the ones that dropped out, presses only
 * the new ones, and so keeps mPressedButtons equal to the regions currently held down.
 */
package com.galsario.remote.gamepad;

import com.galsario.remote.gamepad.actor.IButtonActor;
import com.galsario.remote.gamepad.profile.dao.ActionInfo;
import com.galsario.remote.gamepad.profile.dao.DeviceInfo;
import com.galsario.remote.gamepad.profile.dao.JoystickInfo;
import com.galsario.remote.gamepad.profile.dao.JoystickInfo.Region;
import com.galsario.remote.gamepad.profile.dao.TriggerStringUtil;

import java.util.ArrayList;
import java.util.EnumSet;

public class JoystickControl {
    private static final String TAG = "Gamepad";
    private static boolean DEBUG = false;

    /**
     * Indexed by Region ordinal, with one slot for each of the eight directions. Directions that
     * have no action stay null and are skipped when pressing or releasing.
     */
    private final ButtonRepeat.RepeatTask[] mTasks;
    private EnumSet<Region> mPressedButtons;
    private final ButtonRepeat mRepeater;
    private final DeviceInfo.RepeatPolicy mRepeat;
    private final float mTouchOffsetMin;

    public interface IOrientationMapper {
        EnumSet<Region> identifyOrientation(float rad);
    }

    public JoystickControl(JoystickInfo ji, IButtonActor.Factory factory) {
        mTasks = new ButtonRepeat.RepeatTask[8];
        mPressedButtons = EnumSet.noneOf(Region.class);
        mRepeater = ButtonRepeat.getInstance();

        mRepeat = ji.getRepeatPolicy();
        mTouchOffsetMin = GamepadUtil.dpToPx(ji.getNubMoveRadiusMin());

        final IOrientationMapper mapper;
        switch (ji.getJoystickMode()) {
        case P4:
            mapper = P4Mapper;
            break;

       case P8:
            mapper = P8Mapper;
            break;

       case P4TO8:
           mapper = P4TO8Mapper;
           break;

        // Any other mode value makes construction fail, so a JoystickControl always has a mapper.
        default:
            throw new IllegalArgumentException("invalid joystick mode");
        }
        mOrientation = mapper;

        for (ActionInfo action : ji.getActionList()) {
            final IButtonActor actor = factory.newButtonActor(action, mRepeat);
            final String trigger = action.getTrigger();
            final Region region = TriggerStringUtil.getJoystickRegion(trigger);
            // An actor that already is a RepeatTask is used as is; any other actor is wrapped by
            // the shared repeater using the joystick's repeat policy.
            final ButtonRepeat.RepeatTask task = actor instanceof ButtonRepeat.RepeatTask
                    ? (ButtonRepeat.RepeatTask) actor : mRepeater.newTask(actor, mRepeat);
            mTasks[region.ordinal()] = task;
        }
    }

    public void setOffset(float dx, float dy) {
        final EnumSet<Region> current;

        // Offsets no longer than the minimum radius count as no direction, which releases every
        // pressed region.
        if (vectorNorm(dx, dy) <= mTouchOffsetMin) {
            current = EnumSet.noneOf(Region.class);
        } else {
            float o = (float) vectorOrientation(dx, dy);
            current = mOrientation.identifyOrientation(o);
        }

        // ups becomes the held regions that are not in the new set. Removing them leaves
        // mPressedButtons holding only regions that stay pressed. current is then reduced to the
        // newly entered regions, so a region held across calls gets neither another down nor an
        // up. Example: held {EAST}, new {EAST, SOUTH}: ups is empty, current becomes {SOUTH}, and
        // only SOUTH gets onButtonDown.
        final EnumSet<Region> ups = mPressedButtons.clone();
        ups.removeAll(current);
        mPressedButtons.removeAll(ups);

        current.removeAll(mPressedButtons);

        releaseButtons(ups);
        pressButtons(current);
        mPressedButtons.addAll(current);
    }

    private void pressButtons(EnumSet<Region> keyset) {
        for (Region item : keyset) {
            if (mTasks[item.ordinal()] != null) {
                mTasks[item.ordinal()].onButtonDown();
            }
        }
    }

    private void releaseButtons(EnumSet<Region> keyset) {
        for (Region item : keyset) {
            if (mTasks[item.ordinal()] != null) {
                mTasks[item.ordinal()].onButtonUp();
            }
        }
    }

    /**
     * The length of the vector.
     */
    private static double vectorNorm(float x, float y) {
        return Math.sqrt(x * x + y * y);
    }

    /**
     * The orientation of the vector in radian. The orientation is in the range
     * of [0, 2PI).
     * 
     * @return An angle between 0 and 2 PI in radians.
     */
    private static double vectorOrientation(float x, float y) {
        double rad = Math.atan2(y, x);
        // atan2 gives values in (-PI, PI]; adding 2PI moves negative angles into the upper half.
        // Because screen y grows downward, a growing angle turns clockwise on screen: EAST, then
        // SOUTHEAST, then SOUTH.
        if (rad < 0.0) {
            rad += Math.PI * 2;
        }

        return rad;
    }

    /**
     * Current joystick mode in 8 directions.
     */
    private static final IOrientationMapper P8Mapper = new IOrientationMapper() {
        @Override
        public EnumSet<Region> identifyOrientation(float rad) {
            // r counts PI/8 steps, so each region covers PI/4 centred on a multiple of PI/4.
            // Example: rad = PI/4 gives r = 2 and floor(1.5) = 1, the second region. rad just
            // under 2PI gives floor(8.5) = 8, and % 8 wraps it to 0.
            double r = 8 * rad / Math.PI;
            int index = (int) Math.floor((r + 1) / 2) % 8;
            return EnumSet.of(REGION_LIST[index]);
        }
    };

    /**
     * Current joystick mode in 4 directions.
     */
    private static final IOrientationMapper P4Mapper = new IOrientationMapper() {
        @Override
        public EnumSet<Region> identifyOrientation(float rad) {
            // Quadrants are PI/2 wide and centred on multiples of PI/2. The index is doubled to
            // pick ordinals 0, 2, 4 and 6, which are EAST, SOUTH, WEST and NORTH in the order set
            // up below. Example: rad = PI/2 gives r = 2, index 1, REGION_LIST[2].
            double r = 4 * rad / Math.PI;
            int index = (int) Math.floor((r + 1) / 2) % 4;
            return EnumSet.of(REGION_LIST[index * 2]);
        }
    };

    /**
     * Current joystick mode in 4+8 directions.
     */
    private static final IOrientationMapper P4TO8Mapper = new IOrientationMapper() {
        final ArrayList<EnumSet<Region>> mPreComputed = new ArrayList<EnumSet<Region>>();

        {
            // ArrayList.add(index, ...) needs each index to be no larger than the current size, so
            // the ordinals must run 0 to 7 in exactly this order, or construction throws.
            mPreComputed.add(Region.EAST.ordinal(), EnumSet.of(Region.EAST));
            mPreComputed.add(Region.SOUTHEAST.ordinal(), EnumSet.of(Region.EAST, Region.SOUTH));
            mPreComputed.add(Region.SOUTH.ordinal(), EnumSet.of(Region.SOUTH));
            mPreComputed.add(Region.SOUTHWEST.ordinal(), EnumSet.of(Region.SOUTH, Region.WEST));
            mPreComputed.add(Region.WEST.ordinal(), EnumSet.of(Region.WEST));
            mPreComputed.add(Region.NORTHWEST.ordinal(), EnumSet.of(Region.WEST, Region.NORTH));
            mPreComputed.add(Region.NORTH.ordinal(), EnumSet.of(Region.NORTH));
            mPreComputed.add(Region.NORTHEAST.ordinal(), EnumSet.of(Region.NORTH, Region.EAST));
        }

        @Override
        public EnumSet<Region> identifyOrientation(float rad) {
            double r = 8 * rad / Math.PI;
            int index = (int) Math.floor((r + 1) / 2) % 8;
            // A clone is returned because setOffset changes the set it gets back; without it the
            // shared table entry would be altered.
            return mPreComputed.get(index).clone();
        }
    };

    private final IOrientationMapper mOrientation;
    /**
     * Shared by the P8 and P4 mappers to turn a computed index into a Region.
     */
    final static Region[] REGION_LIST = JoystickInfo.Region.values();
}
