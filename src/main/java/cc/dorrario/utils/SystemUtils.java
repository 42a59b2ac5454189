/*
 * Static helpers for package and device details: build channel, version name and code, package
 * presence, soft-keyboard control, external storage state and device identifiers. getDeviceKey
 * ties the identifier helpers together: it picks a telephony id or a Wi-Fi MAC address, hashes it
 * with MD5 and caches the hash in AppContext.
 */
package cc.dorrario.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.ResultReceiver;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cc.dorrario.base.AppContext;
import cc.dorrario.base.AuthPreferences;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class SystemUtils {

    public static String getChannel(Context context) {
        String channel = "";
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // String.valueOf turns a missing entry into the text null rather than an empty string.
            Object channelObj = info.metaData.get("UMENG_CHANNEL");
            channel = String.valueOf(channelObj);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel;
    }

    public static String getVersionName(Context context) {
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static int getVersionCode(Context context) {
        int code = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo info = null;
        try {
            // A NameNotFoundException leaves info null, which is reported as not installed.
            info = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (info != null) {
            return true;
        } else {
            return false;
        }
    }

    public static void hideKeyboard(Context context, View focus) {
        hideKeyboard(context, focus, null);
    }

    public static void hideKeyboard(Context context, View focus, ResultReceiver receiver) {
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Does nothing for a null focus view; HIDE_NOT_ALWAYS leaves a keyboard shown with
            // SHOW_FORCED in place.
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS, receiver);
        }
    }

    public static void showKeyboard(Context context, View focus) {
        showKeyboard(context, focus, null);
    }

    public static void showKeyboard(Context context, View focus, ResultReceiver receiver) {
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT marks the request as not made explicitly by the user.
            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT, receiver);
        }
    }

    public static boolean isSdCardMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    public static String getDeviceId(Context context) {
        String deviceId = null;
        // The telephony id is read only with READ_PHONE_STATE granted; without it, or when it is
        // empty, the MAC address is used instead.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = manager.getDeviceId();
        }

        if (TextUtils.isEmpty(deviceId)) {
            return getMacAddress(context);
        }

        return deviceId;
    }

    public static String getMacAddress(Context context) {
        String addr = null;
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The interface scan runs only while Wi-Fi is enabled; if it finds nothing, devices below
        // Android M fall back to the connection info's address.
        if (manager.isWifiEnabled()) {
            search:
            try {
                Enumeration<NetworkInterface> itor = NetworkInterface.getNetworkInterfaces();
                NetworkInterface nif;
                do {
                    // Running out of interfaces before wlan0 breaks out of the labeled block with
                    // addr null.
                    if (!itor.hasMoreElements()) {
                        // no wlan0 interface found
                        addr = null;
                        break search;
                    }
                    nif = itor.nextElement();
                } while (!nif.getName().equalsIgnoreCase("wlan0"));
                byte[] macBytes = nif.getHardwareAddress();
                // An interface without a hardware address returns null at once, skipping the
                // fallback below.
                if (macBytes == null || macBytes.length == 0) {
                    return addr;
                }

                StringBuilder res = new StringBuilder();

                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon, and the trailing
                    // colon is removed below; a byte of -1 prints as FF because the formatter
                    // treats byte values as unsigned.
                    res.append(String.format("%02X:", b));
                }

                if (res.length() > 0) {
                    res.deleteCharAt(res.length() - 1);
                }
                addr = res.toString();
            } catch (SocketException e) {
            }
        }

        if (TextUtils.isEmpty(addr) && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            addr = manager.getConnectionInfo().getMacAddress();
        }
        return addr;
    }

    public static String getDeviceKey(Context context) {
        String deviceKey = AppContext.getInstance().getDeviceUuid();
        Logger.logDebug("mainAppContext", deviceKey == null ? "null" : deviceKey);
        if (TextUtils.isEmpty(deviceKey)) {
            String keyOrigin;
            // Without a stored user id the telephony id is preferred; with one, the MAC address
            // comes first and the telephony id is the fallback.
            if (TextUtils.isEmpty(AuthPreferences.getInstance().getString(AuthPreferences.keyUserId, ""))) {
                keyOrigin = getDeviceId(context);
            } else {
                keyOrigin = getMacAddress(context);
                if (TextUtils.isEmpty(keyOrigin)) {
                    keyOrigin = getDeviceId(context);
                }
            }

            // Only the MD5 hex of the source is kept and stored in AppContext, so later calls
            // return it without reading device ids again.
            deviceKey = Encryption.md5(keyOrigin);
            AppContext.getInstance().setDeviceUuid(deviceKey);
            Logger.logDebug("mainNew", deviceKey);
        }
        return deviceKey;
    }
}
