package com.galsario.remote.stub;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * STAND-IN (device): a TabHost as a device has it. It takes the place of Robolectric's own
 * TabHost shadows, which only keep a list of tabs, so the real TabHost shows the tab indicators
 * and switches the tab contents.
 */
@Implements(TabHost.class)
public class ShadowDeviceTabHost extends ShadowViewGroup {

    /** The real tab specification, with its indicator and content. */
    @Implements(TabHost.TabSpec.class)
    public static class ShadowDeviceTabSpec {
    }
}
