/*
 * Static helpers used across the SDK: reading assets and raw resources, building time-stamped
 * command IDs and random hex text, querying network and telephony state, showing a dialog and
 * loading a WebView. getFile is the shared reader. getCertificate, getFingerPrint, getLiveKey and
 * getTextFromAsset each load an asset through it, then encode, hash or decode the bytes.
 * getCommandId chains getFungusTimeFormat and getRandomText. Most network checks turn failures
 * into a fixed return value, while the telephony wrappers pass their exceptions on to the caller.
 */
package th.co.zaltefen.fungus.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.security.Hashing;
import th.co.zaltefen.utils.Base64;
import th.co.zaltefen.utils.Hex;

/**
 * <p>
 * <b>This class distributed general function that can be used</b>
 * </p>
 * 
 */
public final class FungusUtilities {

    private static final String TAG = "FungusUtilities";

    /**
     * Selector values for isNetworkAvailable. Any other byte makes it return false.
     */
    public final static byte CHECK_NETWORK_3G          = 0x0;
    public final static byte CHECK_NETWORK_WIFI        = 0x1;
    public final static byte CHECK_NETWORK_3G_OR_WIFI  = 0x2;
    public final static byte CHECK_NETWORK_3G_AND_WIFI = 0x3;

    public static SharedPreferences getSharePreferences(Context appContext, String reference) {
        // MODE_PRIVATE keeps the preferences file readable only by this app. The same reference
        // name always returns the same stored preferences.
        return appContext.getSharedPreferences(reference, Context.MODE_PRIVATE);
    }

    public static String getCommandId(String prefix) {
        // Result is prefix, then the 14-character timestamp from getFungusTimeFormat, then 4
        // random hex characters. For prefix "C" that is 19 characters.
        return prefix + getFungusTimeFormat(System.currentTimeMillis()) + getRandomText(4);
    }

    /**
     * <p>
     * Get {@code SecureRandom} value.
     * </p>
     * 
     * @param size
     *            is {@code int} size of string.
     * @see SecureRandom
     * @return randomText
     */
    @SuppressLint("TrulyRandom")
    public static String getRandomText(int size) {
        SecureRandom random = new SecureRandom();
        // The value is a random number in [0, 2^130), which gives at most 33 hex digits with no
        // leading zeros, so small values give shorter text. size must not exceed that length, or
        // substring throws StringIndexOutOfBoundsException.
        return new BigInteger(130, random).toString(16).substring(0, size);
    }

    /**
     * <p>
     * Get Base64 of the Fungus Certificate file.
     * </p>
     * 
     * @param context
     *            is {@code Context} that want to use.
     * @param filename
     *            is {@code String} of Fungus Certificate file name.
     * @return [Fungus Certificate Base64 String]
     */
    public static String getCertificate(Context context, final String filename) {
        try {
            // Reads from assets, not res/raw. A read failure gives an empty string instead of an
            // exception.
            byte[] cer = getFile(context, filename, false);
            String encodedFile = Base64.encodeBytes(cer);
            return encodedFile;
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * <p>
     * Get finger print value from file.
     * </p>
     * 
     * @param context
     *            is {@code Context} that want to use.
     * @return [Finger Print]
     */
    public static String getFingerPrint(Context context) {
        try {
            // The fingerprint is the hex SHA-256 of a fixed-name asset file. A missing file or a
            // hashing failure both give an empty string.
            byte[] fingerPrint = getFile(context, "startup_sdk_v1_1_1_0.jar", false);
            try {
                return Hex.getHexString(Hashing.getMessageSHA256(fingerPrint));
            } catch (Exception e) {
                return "";
            }
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * <p>
     * Get Live Key Value from assets folder.
     * </p>
     * 
     * @param context
     *            is {@code Context} that want to use.
     * @return [Base64 of the Live Key]
     */
    public static String getLiveKey(Context context) {
        try {
            // Searches the asset root for the file name. If nothing matches, the name is empty,
            // and any failure to open it is logged and returns null. The bytes are decoded with
            // the platform default charset.
            byte[] liveKey = getFile(context, getLiveKeyFormAsset(context, ""), false);
            return new String(liveKey);
        } catch (IOException e) {
            Debugger.logE(TAG, "Get Live Key IOException: " + e.getMessage());
        } catch (Exception e) {
            Debugger.logE(TAG, "Get Live Key Exception: " + e.getMessage());
        }
        return null;
    }

    /**
     * <p>
     * Get Live Key file name.
     * </p>
     * 
     * @param context
     *            is {@code Context} that want to use.
     *@param path
     *            is {@code String} of the folder path: e.g. /folder_name 
     * @return liveKeyName
     */
    @SuppressLint("DefaultLocale")
    private static String getLiveKeyFormAsset(Context context, String path) {
        String[] list = null;
        try {
            // list returns the names under path in the asset folder, and "" means the root.
            list = context.getAssets().list(path);
            for (String file : list) {
                // The match ignores case and both parts can be anywhere in the name, so
                // "LiveKey_prod.DAT" matches. The first match in listing order wins.
                if (file.toLowerCase().contains(".dat") && file.toLowerCase().contains("livekey")) {
                    return file;
                }
            }
            return "";
        } catch (IOException e) {
            return "";
        }
    }

    private boolean listAssetFiles(Context context, String path) {

        String[] list;
        try {
            list = context.getAssets().list(path);
            if (list.length > 0) {
                for (String file : list) {
                }
            }
        } catch (IOException e) {
            return false;
        }

        return true;
    }

    /**
     * <p>
     * Get Fungus Time Format from {@code long} value.
     * </p>
     * 
     * @param time
     *            is a {@code long} value time.
     * @return [Fungus Time Value] in the form yyyyMMddHHmmss
     */
    public static String getFungusTimeFormat(long time) {
        // This pattern is exactly 14 characters, so the truncation in the overload never changes
        // its output.
        return getFungusTimeFormat(time, "yyyyMMddHHmmss");
    }

    /**
     * <p>
     * Get Fungus Time Format from {@code long} value.
     * </p>
     * 
     * @param time
     *            is a {@code long} value time.
     * @param format
     *            is a {@code String} of date time formate.
     * @return [Fungus Time Value], cut to at most 14 characters
     */
    @SuppressLint("SimpleDateFormat")
    public static String getFungusTimeFormat(long time, String format) {
        try {
            // SimpleDateFormat uses the default time zone and locale. An invalid pattern throws
            // IllegalArgumentException, which the catch below turns into the raw milliseconds as
            // text.
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            Date date = new Date(time);
            String dateString = dateFormat.format(date);
            // Output is cut to 14 characters whatever the pattern is. For example, "yyyy-MM-dd
            // HH:mm:ss" keeps only "yyyy-MM-dd HH:".
            if (dateString.length() > "yyyyMMddHHmmss".length()) {
                dateString = dateString.substring(0, "yyyyMMddHHmmss".length());
            }
            return dateString;
        } catch (Exception ex) {
            return time + "";
        }

    }

    /**
     * <p>
     * Show Alert Dialog.
     * </p>
     * 
     * @param context
     *            is {@code Context} that want to use.
     * @param message
     *            is {@code String} message that want to show.
     */
    public static void displayDialog(Context context, String message) {
        // The dialog can't be dismissed by back or by an outside tap, so its single button is the
        // only way to close it.
        AlertDialog alert = new AlertDialog.Builder(context).create();
        alert.setMessage(message);
        alert.setCancelable(false);
        alert.setButton("ตกลง", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alert.show();
    }

    /**
     * <p>
     * Get {@code byte[]} data in InputStream.
     * </p>
     * 
     * @param context
     *            is {@code Context} that want to use.
     * @param fileName
     *            is {@code String} of fileName. e.g. fileName or fileName.txt
     *            or fileName.xxx
     * @param loadFromRawFolder
     *            is a {@code boolean} condition of loadin file from raw folder.
     *            <br>
     *            <i>If this condition is {@code true} it must to save fileName
     *            in /res/raw/ folder.</i>
     * @throws IOException
     *             if the file can't be read.
     * @return bytes : result data from the file.
     */
    public static byte[] getFile(Context context, String fileName, boolean loadFromRawFolder) throws IOException {
        InputStream iS = null;
        Resources resources = context.getResources();

        if (loadFromRawFolder) {
            // getIdentifier returns 0 when no raw resource has that name. openRawResource then
            // throws NotFoundException, which is rethrown below as an IOException carrying the ID.
            int rID = resources.getIdentifier(fileName, "raw", context.getApplicationContext().getPackageName());
            try {
                iS = resources.openRawResource(rID);
            } catch (Resources.NotFoundException ex) {
                throw new IOException("Found ID " + rID + ": " + ex.getMessage());
            }
        } else {
            // File names are relative to the assets folder, and a missing file throws IOException
            // to the caller.
            iS = resources.getAssets().open(fileName);
        }
        // The array is sized from available() and filled by a single read call, so the result is
        // exactly as long as available() reported.
        byte[] buffer = new byte[iS.available()];
        iS.read(buffer);
        ByteArrayOutputStream oS = new ByteArrayOutputStream();
        oS.write(buffer);
        oS.close();
        iS.close();

        return buffer;
    }

    public static String readTxtFromAsset(Context context, String fileName) throws IOException {
        AssetManager am = context.getAssets();
        // A failure to open the asset is thrown to the caller. Only read errors are caught below.
        InputStream inputStream = am.open(fileName);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try
        {
            int i = inputStream.read();
            // Copies one byte at a time until read returns -1 at end of stream.
            while (i != -1)
            {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();

        }
        catch (IOException e)
        {
            // A read error is printed and whatever was copied so far is still returned.
            e.printStackTrace();
        }
        // Bytes are decoded with the platform default charset.
        return byteArrayOutputStream.toString();
    }

    /**
     * <p>
     * Load content into a {@code Webview}.
     * </p>
     * 
     * @param context
     *            is {@code Activity} that want to use.
     * @param fragment
     *            is {@code String} of fragment. e.g. an http:// URL or message
     *            that want to show.
     * @param webview
     *            is {@code WebView} that want to use or load.
     */
    public static void loadWebview(Activity context, final WebView webview, final String fragment) {
        // On pre-Honeycomb devices clearView runs on the calling thread, before the load is posted
        // to the UI thread.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            webview.clearView();
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fragment.startsWith("http://") || fragment.startsWith("https://")) {
                    webview.loadUrl(fragment);
                } else {
                    // A null base URL means the HTML loads with no origin, so its relative links
                    // have nothing to resolve against.
                    webview.loadDataWithBaseURL(null, fragment, "text/html", "UTF-8", null);
                }
            }
        });
    }

    /**
     * <p>
     * Check the enable of Internet Connection.
     * </p>
     * 
     * @param context
     *            is {@code Context} that want to use.
     * @return {@code true} if the active network is available and connected, or if the check fails.
     */
    public static boolean isInternetEnable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // This block only logs. The decision is made below by querying the active network
            // again.
            if (cm.getActiveNetworkInfo() != null) {
                Debugger.log(TAG, "cm.getActiveNetworkInfo().isAvailable(): " + cm.getActiveNetworkInfo().isAvailable());
                Debugger.log(TAG, "cm.getActiveNetworkInfo().isConnected(): " + cm.getActiveNetworkInfo().isConnected());
            } else {
                Debugger.log(TAG, "cm.getActiveNetworkInfo() is null !! ");
            }

            // All three checks must pass for true: the active network exists, is available and is
            // connected.
            if (cm.getActiveNetworkInfo() == null) {
                return false;
            } else if (!cm.getActiveNetworkInfo().isAvailable()) {
                return false;
            } else if (!cm.getActiveNetworkInfo().isConnected()) {
                return false;
            } else {
                return true;
            }
        } catch (Exception ex) {
            Debugger.log(TAG, "Check Internet Error: " + ex.getMessage());
            // An exception counts as connected, which is the opposite of isNetworkAvailable, where
            // failure gives false.
            return true;
        }
    }

    /**
     * <p>
     * Check the existing of network.
     * </p>
     * 
     * @param context
     *            is {@code Context} that want to use.
     * @param networkType
     *            is {@code byte } of network type. <br>
     *            <i>
     *            <ul>
     *            <li>CHECK_NETWORK_3G=0;</li>
     *            <li>CHECK_NETWORK_WIFI=1;</li>
     *            <li>CHECK_NETWORK_3G_OR_WIFI=2;</li>
     *            <li>CHECK_NETWORK_3G_AND_WIFI=3;</li>
     *            </ul>
     *            </i>
     * @return {@code boolean} with case it response to type of network type
     *         that want to check.
     */
    public static boolean isNetworkAvailable(Context context, byte networkType) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Connecting also counts as available, so both flags can be true before a connection
            // finishes. Any exception while reading either network returns false through the
            // catch.
            boolean is3g = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
            boolean isWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
            Debugger.log("3G Available: " + is3g + " & Wifi Available: " + isWifi);
            switch (networkType) {
                case CHECK_NETWORK_3G:
                    return is3g;
                case CHECK_NETWORK_WIFI:
                    return isWifi;
                case CHECK_NETWORK_3G_OR_WIFI:
                    return is3g || isWifi;
                case CHECK_NETWORK_3G_AND_WIFI:
                    return is3g && isWifi;
                default:
                    return false;
            }
        } catch (Exception ex) {
            Debugger.logE(TAG, "Check network available error: " + ex.getMessage());
            return false;
        }
    }

    public static String getNetworkOperatorName(Context context) throws Exception {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperatorName();
    }

    public static boolean isRoaming(Context context) throws Exception {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // Returns false when there is no active network.
        return info != null && info.isRoaming();
    }

    public static String getMobileNumber(Context context) throws Exception {
        TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tMgr.getLine1Number();
    }

    public static String getMobileIP() {
        try {
            // Walks every interface in enumeration order and returns the first non-loopback
            // address. That address can be IPv4 or IPv6 and can belong to any interface, not only
            // mobile data. The result is null when none is found.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("FungusUtilities", "Exception in Get IP Address: " + ex.toString());
        }
        return null;
    }

    public static String getWifiIP(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();

            return String.format(Locale.getDefault(), "%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff),
                    (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
        } catch (Exception ex) {
            Log.e("FungusUtilities", ex.getMessage());
        }
        return null;
    }

    /**
     * <p>
     * URL-encode a query string value as UTF-8.
     * </p>
     * 
     * @param value
     *            is the {@code String} to encode.
     * @return the encoded value, or the original value if encoding fails.
     */
    public static String getQueryStringValue(String value) {
        try {
            // URLEncoder turns spaces into '+' and percent-encodes other reserved characters as
            // UTF-8 bytes.
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when encoding failed. The value is then returned unencoded.
        Debugger.logE("Can't encode queryString to utf-8");
        return value;
    }

    /**
     * <p>
     * Get Assets Text Format.
     * </p>
     * 
     * @param context
     *            is {@code Context} that want to use.
     * @param fileName
     *            is {@code String} of the asset file name.
     * @return the file content as text, or {@code null} if it can't be read.
     */
    public static String getTextFromAsset(Context context, String fileName) {
        try {
            byte[] text = getFile(context, fileName, false);
            // Decoded with the platform default charset. Any failure is logged and the method
            // returns null, not an empty string.
            return new String(text);
        } catch (IOException e) {
            Debugger.logE("TAG", "Get File IOException: " + e.getMessage());
        } catch (Exception e) {
            Debugger.logE("TAG", "Get File Exception: " + e.getMessage());
        }
        return null;
    }
}
