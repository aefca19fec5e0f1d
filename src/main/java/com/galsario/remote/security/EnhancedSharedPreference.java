/*
 * Keeps string values in the private preference file "enhanced_preferences", each value encrypted
 * by the shared encryptor before it is written; keys are stored as given. One instance per process
 * is built from the application context. edit() wraps a fresh SharedPreferences.Editor, and
 * nothing reaches the file until commit().
 */
package com.galsario.remote.security;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A preference store whose values are kept encrypted by CryptoObfuscator.
 */
public class EnhancedSharedPreference {
    private static final String NAME = "enhanced_preferences";
    private static EnhancedSharedPreference sInstance;

    private final SharedPreferences mStore;
    private final CryptoObfuscator mCrypto;

    private EnhancedSharedPreference(Context context) {
        // The application context from getInstance is passed on, so the singleton holds no
        // activity.
        mStore = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        mCrypto = CryptoObfuscator.getInstance(context);
    }

    public static synchronized EnhancedSharedPreference getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EnhancedSharedPreference(context.getApplicationContext());
        }
        return sInstance;
    }

    public Editor edit() {
        return new Editor(mStore.edit());
    }

    public class Editor {
        private final SharedPreferences.Editor mEditor;

        private Editor(SharedPreferences.Editor editor) {
            mEditor = editor;
        }

        public Editor putString(String key, String value) {
            // encrypt returns null when encryption fails, and putString with null removes the key
            // instead of storing a value.
            mEditor.putString(key, mCrypto.encrypt(value));
            return this;
        }

        public boolean commit() {
            // Writes synchronously and reports whether the write succeeded.
            return mEditor.commit();
        }
    }
}
