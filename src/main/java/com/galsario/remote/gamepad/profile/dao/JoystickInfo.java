/*
 * Widget view of an on-screen joystick. It gives the joystick mode, the pad, touch and nub radii,
 * and the range the nub may move within. It also defines trigger names built from the eight
 * compass regions and a down or up state.
 */
package com.galsario.remote.gamepad.profile.dao;

public interface JoystickInfo extends WidgetInfo
{
    enum Region
    {
        EAST,
        SOUTHEAST,
        SOUTH,
        SOUTHWEST,
        WEST,
        NORTHWEST,
        NORTH,
        NORTHEAST,
    }

    enum State
    {
        DOWN,
        UP
    }

    enum JoystickMode
    {
        P4,
        P8,
        P4TO8,
    }

    JoystickMode getJoystickMode();

    float getPadRadius();

    float getTouchRadius();

    float getNubRadius();

    float getNubMoveRadiusMin();

    float getNubMoveRadiusMax();

    /**
     * Each of the four cardinal regions gets three trigger names: the bare region name, and the
     * name plus "-DOWN" or "-UP", such as "NORTH-DOWN". The four diagonal regions have no
     * constants here.
     */
    String TRIGGER_NORTH      = Region.NORTH.toString();
    String TRIGGER_NORTH_DOWN = Region.NORTH + "-" + State.DOWN;
    String TRIGGER_NORTH_UP   = Region.NORTH + "-" + State.UP;

    String TRIGGER_EAST       = Region.EAST.toString();
    String TRIGGER_EAST_DOWN  = Region.EAST + "-" + State.DOWN;
    String TRIGGER_EAST_UP    = Region.EAST + "-" + State.UP;

    String TRIGGER_SOUTH      = Region.SOUTH.toString();
    String TRIGGER_SOUTH_DOWN = Region.SOUTH + "-" + State.DOWN;
    String TRIGGER_SOUTH_UP   = Region.SOUTH + "-" + State.UP;

    String TRIGGER_WEST       = Region.WEST.toString();
    String TRIGGER_WEST_DOWN  = Region.WEST + "-" + State.DOWN;
    String TRIGGER_WEST_UP    = Region.WEST + "-" + State.UP;
}
