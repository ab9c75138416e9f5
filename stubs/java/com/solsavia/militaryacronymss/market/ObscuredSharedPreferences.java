// Stand-in for ObscuredSharedPreferences, the obscuring preferences wrapper that goes with the
// Play in-app billing helper, which is not available here.
package com.solsavia.militaryacronymss.market;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Stores booleans in the given preferences with key and value obscured: XOR with a key derived
 * from the package name and ANDROID_ID, then Base64.
 */
public class ObscuredSharedPreferences {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final SharedPreferences delegate;
    private final byte[] secret;

    public ObscuredSharedPreferences(Context context, SharedPreferences delegate) {
        this.delegate = delegate;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        secret = (context.getPackageName() + androidId).getBytes(UTF8);
    }

    public boolean getBoolean(String key, boolean defValue) {
        String value = delegate.getString(encrypt(key), null);
        return value != null ? Boolean.parseBoolean(decrypt(value)) : defValue;
    }

    public Editor edit() {
        return new Editor();
    }

    public class Editor {
        private final SharedPreferences.Editor delegateEditor = delegate.edit();

        public Editor putBoolean(String key, boolean value) {
            delegateEditor.putString(encrypt(key), encrypt(Boolean.toString(value)));
            return this;
        }

        public void apply() {
            delegateEditor.apply();
        }
    }

    private String encrypt(String value) {
        return Base64.encodeToString(xor(value.getBytes(UTF8)), Base64.NO_WRAP);
    }

    private String decrypt(String value) {
        return new String(xor(Base64.decode(value, Base64.NO_WRAP)), UTF8);
    }

    private byte[] xor(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ secret[i % secret.length]);
        }
        return out;
    }
}
