/*
 * Sends one button's events to several actors: presses go in list order and releases in reverse.
 */
package com.galsario.remote.gamepad.actor;

public class DispatchingActor implements IButtonActor {
    final IButtonActor[] mDispatchList;

    public DispatchingActor(IButtonActor[] list)
    {
        mDispatchList = list;
    }

    public void setParam(int id, Object value) {
    }

    public void setParamf(int id, float value) {
        for (IButtonActor item : mDispatchList) {
            item.setParamf(id, value);
        }
    }

    public void onButtonDown() {
        for (int i = 0; i < mDispatchList.length; i++) {
            mDispatchList[i].onButtonDown();
        }
    }

    public void onButtonUp() {
        // Reverse order nests the releases, so [A, B] gives A down, B down, B up, A up, as with a
        // modifier held around another key.
        for (int i = mDispatchList.length - 1; i >= 0; i--) {
            mDispatchList[i].onButtonUp();
        }
    }
}
