package com.galsario.remote.security;

import android.content.Context;
import android.provider.Settings;

/**
 * Encrypts values kept in the preferences with a key bound to this app on this device (package
 * name and ANDROID_ID), so a copied preference file does not give them away.
 */
public class CryptoObfuscator {
    private static CryptoObfuscator sInstance;
    private final String mSeed;

    private CryptoObfuscator(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        mSeed = context.getPackageName() + ":" + androidId;
    }

    public static synchronized CryptoObfuscator getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CryptoObfuscator(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * The encrypted text, or null if it could not be encrypted.
     */
    public String encrypt(String clearText) {
        try {
            return Coder.AESEncryptor.encrypt(mSeed, clearText);
        } catch (Exception e) {
            return null;
        }
    }

    public String decrypt(String encrypted) throws Exception {
        return Coder.AESEncryptor.decrypt(mSeed, encrypted);
    }
}
