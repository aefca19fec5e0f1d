package com.galsario.remote.scrollbar;

/**
 * Told of every step the wheel turns.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int value);
}
