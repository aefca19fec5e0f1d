/*
 * Drives the launch screens under Robolectric: the splash activity, the three first-run pages and
 * the EULA choice on the last one. afterSplash runs the splash, advances the main looper past its
 * timed delay and returns the intent it started, so each test can see where a start leads given
 * the FIRSTRUN preference. Agreeing clears that flag so the next start reaches MainActivity;
 * declining finishes the screen and leaves the flag set.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galsario.remote.pad.thd.R;
import com.galsario.remote.utils.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The start: splash, first-run pages and EULA.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private static Intent afterSplash() {
        ActivityController<FirstActivity> splash = Robolectric.buildActivity(FirstActivity.class).setup();
        // Must be longer than the splash's delay; otherwise the splash has not finished and
        // started nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(splash.get().isFinishing());
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsTheFirstRunScreen() {
        assertEquals(FirstGamepadOOBEActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void agreeingToTheEulaReachesTheListAndIsRemembered() {
        FirstGamepadOOBEActivity oobe = Robolectric.buildActivity(FirstGamepadOOBEActivity.class).setup().get();
        // Three taps on the centre button page through to the EULA; the left button then agrees
        // and the right one declines.
        for (int page = 0; page < 3; page++) {
            oobe.findViewById(R.id.oobe_btn_center).performClick();
        }
        oobe.findViewById(R.id.oobe_btn_left).performClick();

        assertEquals(MainActivity.class.getName(), shadowOf(oobe).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Common.getDefaultPrefs(oobe).getBoolean("FIRSTRUN", true));
        // A second start in the same test reads the FIRSTRUN value written above and so skips the
        // first-run pages.
        assertEquals(MainActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void decliningTheEulaEndsTheApp() {
        FirstGamepadOOBEActivity oobe = Robolectric.buildActivity(FirstGamepadOOBEActivity.class).setup().get();
        for (int page = 0; page < 3; page++) {
            oobe.findViewById(R.id.oobe_btn_center).performClick();
        }
        oobe.findViewById(R.id.oobe_btn_right).performClick();

        assertTrue(oobe.isFinishing());
        // Declining must leave the flag at its default so the first-run pages show again on the
        // next start.
        assertTrue(Common.getDefaultPrefs(oobe).getBoolean("FIRSTRUN", true));
    }
}
