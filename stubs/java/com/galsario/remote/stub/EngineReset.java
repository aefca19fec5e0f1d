package com.galsario.remote.stub;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * STAND-IN (device): before each app the device starts, the engine stand-in starts afresh.
 */
public class EngineReset implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        Engine.reset();
    }
}
