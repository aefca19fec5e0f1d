/*
 * Maps image file names to drawable resource IDs. Each name is lower-cased and every ".png" is
 * stripped, so "Button_A.png" becomes "button_a", and the result is looked up in the app package.
 * Results are kept in a static cache shared by every instance and keyed by the original name.
 * Lookups that fail, which return 0, are cached too. A null name gives 0, and getImageResName maps
 * 0 back to null.
 */
package com.galsario.remote.gamepad;

import android.content.Context;
import android.content.res.Resources;

import java.util.HashMap;

/**
 * Resource handling helper class.
 */
public class ResourceHelper {
    private String mPackageName;
    private Resources mResources;

    public ResourceHelper(Context ctx) {
        mPackageName = ctx.getPackageName();
        mResources = ctx.getResources();
    }

    private static final HashMap<String, Integer> mCache = new HashMap<String, Integer>();

    public int getImageResID(String img_name) {
        int rc = 0;

        if (img_name != null) {
            Integer res = mCache.get(img_name);
            if (res == null) {
                String tmpname = img_name.toLowerCase().replace(".png", "");
                rc = mResources.getIdentifier(tmpname, "drawable", mPackageName);
                mCache.put(img_name, rc);
            } else {
                rc = res.intValue();
            }
        }

        return rc;
    }

    public String getImageResName(int resid) {
        return resid == 0 ? null : mResources.getResourceEntryName(resid);
    }
}
