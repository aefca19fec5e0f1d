package com.galsario.remote.hotkey;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

/**
 * Per key id: the key codes the key sends and whether it is latched. Unknown keys have no codes
 * and are not latched.
 */
public class HotkeyModel {
    private final SparseArray<int[]> mKeyCodes = new SparseArray<int[]>();
    private final SparseBooleanArray mKeyStatus = new SparseBooleanArray();

    /**
     * The key codes come from the layout picked for the server type, so the type itself is not
     * kept.
     */
    public HotkeyModel(int serverType) {
    }

    public int[] getKeyCode(int keyId) {
        return mKeyCodes.get(keyId);
    }

    public void setKeyCode(int keyId, int[] keyCode) {
        mKeyCodes.put(keyId, keyCode);
    }

    public boolean getKeyStatus(int keyId) {
        return mKeyStatus.get(keyId, false);
    }

    public void setKeyStatus(int keyId, boolean pressed) {
        mKeyStatus.put(keyId, pressed);
    }
}
