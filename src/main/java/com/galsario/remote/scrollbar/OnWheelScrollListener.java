package com.galsario.remote.scrollbar;

/**
 * Told when a wheel scroll starts and when it ends.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
