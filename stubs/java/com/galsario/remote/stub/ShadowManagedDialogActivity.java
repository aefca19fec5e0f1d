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
 * STAND-IN (device): managed dialogs as Android runs them. Robolectric's own ShadowActivity
 * creates them through onCreateDialog(int) only, so an activity that overrides
 * onCreateDialog(int, Bundle) would never show one; here the framework's own showDialog,
 * dismissDialog and removeDialog run.
 */
@Implements(Activity.class)
public class ShadowManagedDialogActivity extends ShadowActivity {

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);
    }

    private Activity real() {
        return (Activity) reflector(RealObject.class, this).get();
    }

    @ForType(ShadowActivity.class)
    interface RealObject {
        @org.robolectric.util.reflector.Accessor("realActivity")
        Activity get();
    }

    @Implementation
    protected void showDialog(int id) {
        reflector(ActivityReflector.class, real()).showDialog(id, null);
    }

    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        return reflector(ActivityReflector.class, real()).showDialog(id, args);
    }

    @Implementation
    protected void dismissDialog(int id) {
        reflector(ActivityReflector.class, real()).dismissDialog(id);
    }

    @Implementation
    protected void removeDialog(int id) {
        reflector(ActivityReflector.class, real()).removeDialog(id);
    }
}
