/*
 * Static helpers that read locale, time zone, hardware, OS, network and identifier details, and
 * mostly return an empty string when a value is null or a lookup throws. The system-service
 * methods share sAppContext, the Unity activity captured when the class loads and replaced
 * whenever an instance is constructed. Network helpers combine several checks:
 * currentNetworkConfig merges the VPN and proxy results into one label, and the carrier and MCC
 * lookups skip the telephony query while Wi-Fi is connected. isRooted runs three checks in turn,
 * and isMoneyUser matches a status string against a fixed label set.
 */
package com.vellatia.talvavia_deviceinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

public class DeviceHelper {

    /**
     * Used by every method that asks for a system service or content resolver; the try-guarded
     * ones turn any failure into "" instead of throwing.
     */
    private static Context sAppContext = UnityPlayer.currentActivity;
    private static boolean sEmulatorChecked = false;
    private static boolean sIsEmulator = false;
    /**
     * Filled once by the static block below and only read by isMoneyUser.
     */
    private static Set<String> categorySet = new HashSet<>();

    static {
        categorySet.add("Facebook Ads");
        categorySet.add("social_share");
        categorySet.add("SocialShare");
        categorySet.add("Non-organic");
        categorySet.add("SelfTraffic");
    }

    public DeviceHelper() {
        sAppContext = UnityPlayer.currentActivity;
    }

    public static int currentIntTimeZone() {
        // getRawOffset is in milliseconds and ignores daylight saving; the two divisions truncate
        // toward zero to whole hours, e.g. 19800000 (UTC+5:30) gives 19800, then 5, and -12600000
        // (UTC-3:30) gives -3.
        return TimeZone.getDefault().getRawOffset() / 1000 / 3600;
    }

    // 获取Country code
    public static String currentCountry() {
        String country = Locale.getDefault().getCountry(); //非空对象
        // An empty country code passes through unchanged; only a null is replaced.
        if (country == null)
            country = "US";
        return country;
    }

    //设备型号
    public static String currentDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        if (manufacturer == null) {
            manufacturer = "";
        }
        if (model == null) {
            model = "";
        }

        // Case-sensitive, so this only avoids repeating the maker when the model already starts
        // with it exactly: "Google" with "Google Pixel" gives "Google Pixel", while "samsung" with
        // "SM-G991B" gives "samsung SM-G991B"; an empty manufacturer always matches, so the bare
        // model is returned.
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    // 运营商名称
    public static String currentCarrierName() {
        try{
            ConnectivityManager connectivityManager = (ConnectivityManager)sAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The carrier name is only reported when Wi-Fi is not connected; any exception along
            // the way, including a missing service, yields "".
            NetworkInfo netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            //正在使用wifi：返回空串
            if (netInfo.isConnected()) {
                return "";
            }

            TelephonyManager telManager = (TelephonyManager)sAppContext.getSystemService(Context.TELEPHONY_SERVICE);
            String carrierName = telManager.getNetworkOperatorName();

            return (carrierName == null) ? "" : carrierName;
        }catch (Exception e) {
            return "";
        }
    }

    public static boolean checkForVPNConnectivity() {
        try {
            Enumeration<NetworkInterface> niList =
                    NetworkInterface.getNetworkInterfaces();
            // Returns true on the first interface whose name contains "ppp" or "tap" or equals
            // "tun0" exactly, so "tun1" alone does not count; an enumeration failure is logged and
            // reported as false.
            while (niList.hasMoreElements()) {
                NetworkInterface intf = niList.nextElement();
                String intfName = intf.getName();
                intfName = (intfName == null) ? "" : intfName;
                if (intfName.contains("ppp") || intfName.equals("tun0") || intfName.contains("tap")) {
                    return true;
                }
            }
        } catch (SocketException e) {
            Log.e("checkForVPNConnectivity", "getNetworkInterfaces failed.");
            return false;
        }
        return false;
    }

    // 是否使用代理
    private static boolean checkOverProxyServer() {
        Properties props = System.getProperties();

        String proxyHost_http = props.getProperty("http.proxyHost");
        String proxyHost_https = props.getProperty("https.proxyHost");
        String proxyHost_ftp = props.getProperty("ftp.proxyHost");
        String proxyHost_socks = props.getProperty("socksProxyHost");

        // Only JVM system properties are checked; any of the four keys being set counts as a
        // proxy, even when its value is empty.
        if (proxyHost_http == null && proxyHost_https == null && proxyHost_ftp == null && proxyHost_socks == null) {
            return false;
        } else {
            return true;
        }
    }

    public static String currentNetworkConfig() {
        boolean isUseVPN = checkForVPNConnectivity();
        boolean isUseProxy = checkOverProxyServer();

        String netSetType;
        // The combined case is tested first so that both flags together yield "VPN&Proxy" and not
        // just one label.
        if (isUseVPN && isUseProxy) {
            netSetType = "VPN&Proxy";
        } else if (isUseVPN) {
            netSetType = "VPN";
        } else if (isUseProxy) {
            netSetType = "Proxy";
        } else {
            netSetType = "Without_NetHelper";
        }
        return netSetType;
    }

    // 系统类型
    public static String systemType() {
        // Reads the JVM os.version property, which is separate from the Build release string
        // returned by systemVersion.
        String osType = System.getProperty("os.version");
        return (osType == null) ? "" : osType;
    }

    // android版本号
    public static String systemVersion() {
        String version = Build.VERSION.RELEASE;
        return (version == null) ? "" : version;
    }

    // android系统是否被root
    public static boolean isRooted() {
        String tags = Build.TAGS;
        // Checks run in order: build tags, then known su paths, then a which lookup; the first hit
        // returns true.
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }

        String[] paths = new String[]{
                "/system/app/Superuser.apk",
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su",
                "/su/bin/su"
        };
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }

        Process process = null;
        try {
            // Any line printed by which counts as su being found; any Throwable is swallowed, and
            // the finally block destroys the child process on every path.
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = in.readLine();
            if(line != null) {
                return true;
            }
        } catch (Throwable e) {
            // treated as not rooted
        } finally {
            if(process != null) {
                process.destroy();
            }

        }

        return false;
    }

    public static String currentTelephonyDeviceId() {
        return "";
    }

    // serial number
    public static String currentSerialNumber() {
        try{
            return Build.SERIAL;
		} catch (Exception e) {
			return "";
		}
    }

    // android id
    public static String currentAndroidID() {
        // Unlike most helpers here, this call has no try block and no null substitution, so its
        // result or exception goes straight back to the caller.
        return Settings.Secure.getString(sAppContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // advertisingId
    public static String collectAdvertisingId() {
        String advertisingid = "";
        try {
            // The client throws when called on the main thread; that, or any other Throwable,
            // leaves the empty default.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(sAppContext);
            advertisingid = adInfo.getId();
        }catch (Throwable e) {
            // do nothing
        }
        return (advertisingid == null) ? "" : advertisingid;
    }

    public static String currentProduct() {
        try {
            String product = Build.PRODUCT;
            return (product == null) ? "" : product;
        } catch (Exception e) {
            return "";
        }
    }

    public static String isEmulator() {
        return "unkown";
    }

    /*
     * 获取当前网络连接状态
     */
    public static boolean isNetworkConnected(Context context) {
        // Returns false for a null context or when there is no active network; otherwise it
        // reports availability, not whether a connection is established.
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null) {
                return activeNetwork.isAvailable();
            }
        }
        return false;
    }

    /**
     * 判断是商务渠道用户
     */
    public static boolean isMoneyUser(String af_status) {
        // The match is exact and case-sensitive; a null argument never matches because
        // equals(null) is false.
        for (String str : categorySet) {
            if (str.equals(af_status))
                return true;
        }
        return false;
    }

    public static String currentTimeZone() {
        String timeZoneID = TimeZone.getDefault().getID();
        return (timeZoneID == null) ? "America/Los_Angeles" : timeZoneID;
    }

    // MCC+MNC code
    public static String currentNetworkMCCInfo() {
        // MCC (Mobile Country Code)、MNC (Mobile Network Code)
        try {
            // Uses the same Wi-Fi gate as currentCarrierName; the operator string is MCC followed
            // by MNC, e.g. "310260" is MCC 310 and MNC 260.
            ConnectivityManager connectivityManager = (ConnectivityManager) sAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            //正在使用wifi：返回空串
            if (netInfo.isConnected()) {
                return "";
            }

            TelephonyManager telManager = (TelephonyManager) sAppContext.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = telManager.getNetworkOperator();

            return (networkOperator == null) ? "" : networkOperator;
        } catch (Exception e) {
            return "";
        }
    }


    // 获取设备供应商标识
    public static String currentVenderId() {
        return "";
    }


    //CPU info
    public static String currentCpuInfo() {
        try {
            String cpuArch = Build.CPU_ABI;
            return (cpuArch == null) ? "" : cpuArch;
        }catch (Exception e) {
            return "";
        }
    }


    // mac info
    public static String currentMacAddr() {
        try{
            WifiManager wifi = (WifiManager) sAppContext.getSystemService(Context.WIFI_SERVICE);
            // Whatever getMacAddress returns is passed through without null substitution; only an
            // exception becomes "".
            return wifi.getConnectionInfo().getMacAddress();
	    } catch (Exception e) {
            return "";
	    }
    }

    // IMEI Info
    public static String currentIMEI() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) sAppContext.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getDeviceId();
		}catch (Exception e) {
           return "";
        }
    }

}
