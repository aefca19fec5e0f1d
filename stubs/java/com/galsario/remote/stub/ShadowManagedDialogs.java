package com.galsario.remote.stub;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * STAND-IN fix: Robolectric's ShadowActivity builds an activity's managed dialogs (showDialog)
 * through onCreateDialog(int) only, so an activity that overrides onCreateDialog(int, Bundle), as
 * MainActivity does, gets none. With this shadow Android's own showDialog, dismissDialog and
 * removeDialog run, as on a device.
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {

    @Implementation
    protected void showDialog(int id) {
        reflector(Managed.class, realActivity).showDialog(id, null);
    }

    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        return reflector(Managed.class, realActivity).showDialog(id, args);
    }

    @Implementation
    protected void dismissDialog(int id) {
        reflector(Managed.class, realActivity).dismissDialog(id);
    }

    @Implementation
    protected void removeDialog(int id) {
        reflector(Managed.class, realActivity).removeDialog(id);
    }

    @ForType(Activity.class)
    interface Managed {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);
    }
}
