/*
 * Keeps the login username and password in memory and saves them in a private SharedPreferences
 * file, each value DES-encrypted and then Base64-encoded. The key comes from a constant string, so
 * values written in one run decrypt in the next. Construction builds that key and then loads any
 * saved values. Empty or missing values are stored and read back as empty strings without touching
 * the cipher.
 */
package com.cylenia.android.pingdomapp.service.cylenia;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class CyleniaCredentials {
    private static final String PREFS_NAME = "uspacred";

    private static final String PREFS_KEY_USERNAME = "username";
    private static final String PREFS_KEY_PASSWORD = "password";
    private static final String SECRET_KEY = "cYl3n1aCr3dK3y";

    private String username;
    private String password;
    private SecretKey key;

    CyleniaCredentials(Context context) {
        try {
            username = "";
            password = "";

            // DESKeySpec takes the first eight bytes of the array as the key; any failure here or
            // while loading saved values comes out of the constructor as a RuntimeException.
            DESKeySpec keySpec = new DESKeySpec(SECRET_KEY.getBytes("UTF-8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            key = keyFactory.generateSecret(keySpec);

            this.read(context);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void read(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing entry defaults to an empty string, which the decoder returns unchanged, so a
        // first run yields empty credentials.
        username = decodeEncryptedText(prefs.getString(PREFS_KEY_USERNAME, ""));
        password = decodeEncryptedText(prefs.getString(PREFS_KEY_PASSWORD, ""));
    }

    public void write(Context context, String newUsername, String newPassword) {
        if(username != newUsername || password != newPassword) {
            this.username = newUsername;
            this.password = newPassword;

            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PREFS_KEY_USERNAME, encodePlainText(username));
            editor.putString(PREFS_KEY_PASSWORD, encodePlainText(password));
            // commit writes synchronously, so the values are on disk before write returns.
            editor.commit();
        }
    }
    
    public void clear(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Removes every entry in this preferences file, not only the two keys, then resets the
        // in-memory copies to empty strings.
        editor.clear();
        editor.commit();
        
        username = "";
        password = "";
    }

    public String getUsername() {
        return this.username;
    }

    public String getPassword() {
        return this.password;
    }

    private String encodePlainText(String plainText) {
        String encryptedText = "";
        // Null or empty input is stored as an empty string, so it reads back as an empty string
        // the next time the values are loaded.
        if (plainText != null && plainText.length() != 0) try {
            byte[] cleartext = plainText.getBytes("UTF-8");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // NO_WRAP keeps the Base64 text on one line, and the decoder uses the same flag.
            encryptedText = Base64.encodeToString(cipher.doFinal(cleartext), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return encryptedText;
    }

    private String decodeEncryptedText(String encryptedText) {
        String decryptedText = "";
        if (encryptedText != null && encryptedText.length() != 0) try {
            byte[] encrypedBytes = Base64.decode(encryptedText, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] plainTextBytes = cipher.doFinal(encrypedBytes);
            decryptedText = new String(plainTextBytes, "UTF-8");
        } catch (Exception e) {
            // Bad Base64, or ciphertext that does not decrypt with this key, is rethrown unchecked
            // instead of yielding a partial value.
            throw new RuntimeException(e);
        }
        return decryptedText;
    }
}
