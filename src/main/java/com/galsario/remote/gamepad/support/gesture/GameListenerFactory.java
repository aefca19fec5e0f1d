/*
 * Picks the gesture listener for a game. CIVILIZATION_V, DIABLO_3 and WOW get their subclasses,
 * and every other value, GENERIC included, gets a plain GameGestureListener that has no listeners
 * until its setters run.
 */
package com.galsario.remote.gamepad.support.gesture;

public class GameListenerFactory {

    public enum GameType {
        GENERIC, SKYRIM, PES, CIVILIZATION_V, DIABLO_3, WOW, PORTAL_2
    }

    public static GameGestureListener factory(GameType type) {

        GameGestureListener result = new GameGestureListener();

        // A null type throws NullPointerException here, as switching on a null enum reference does
        // in Java.
        switch (type) {
            case GENERIC:
                break;
            case SKYRIM:
                break;
            case PES:
                break;
            case CIVILIZATION_V:
                result = new GameCivilizationListener();
                break;
            case DIABLO_3:
                result = new GameDiabloListener();
                break;
            case WOW:
                result = new GameWowListener();
                break;
            case PORTAL_2:
                break;
            default:
                break;
        }

        return result;
    }

}
