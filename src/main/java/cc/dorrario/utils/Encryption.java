/*
 * Hashing and encoding helpers: a lowercase hex MD5 digest, an HTTP Basic authorization value, and
 * a key generator backed by a native library loaded when the class initializes.
 */
package cc.dorrario.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Encryption {
    private static String TAG = "Encryption";
    static {
        // Loading here binds the native method before any genKey call.
        System.loadLibrary("lean");
    }

    public static String md5(String string) {
        String result = "";
        try {
        MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(string.getBytes());
            byte[] s = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aDigest : s) {
                String hex = Integer.toHexString(0xFF & aDigest);
                // Pads single-digit bytes, so 0x0a becomes 0a and a successful digest is 32
                // characters.
                if (hex.length() < 2) {
                    hexString.append(0);
                }
                hexString.append(hex);
            }
            result = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static synchronized String genKey(String id) {
        // Synchronized so concurrent callers enter the native code one at a time.
        return genKeyOnNative(id);
    }

    public static String basicAuth(String username,String password){
        // NO_WRAP keeps line breaks out of the header value.
        return "Basic "+new String(Base64.encode((username+":"+password).getBytes(),Base64.NO_WRAP)  );
    }

    public native static String genKeyOnNative(String id);

}
