/*
 * Answers synchronous Unity requests: dispatchEvent picks a handler by uri and hands its string
 * straight back through NativeBridge. Action-only uris (vibrate, pasteboard write, network monitor
 * start/stop, hiding the splash view) return an empty string. Handlers read device, locale,
 * package and telephony state from the current Unity activity, Build or the system configuration.
 * Several of them catch their own exceptions and turn a failure into an empty string.
 */
package com.talvavia.snake.unity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.talvavia.snake.SnakeUnityPlayerActivity;
import com.talvavia.snake.device.DeviceHelper;
import com.talvavia.snake.location.LocationHelper;
import com.talvavia.snake.network.NetworkStateHelper;
import com.talvavia.snake.pasteboard.PasteBoardHelper;
import com.talvavia.snake.performance.PerformanceHelper;

import java.util.Locale;

public class UnitySyncCallDispatcher {
    private static final String TAG = "UnitySyncCallDispatcher";

    /**
     * data starts empty, so unknown uris and action-only uris both return "". Unity cannot tell
     * either case apart from a handler that returned an empty value.
     */
    public static String dispatchEvent(UnityCallNativeReq unityCallNativeReq) {
        String data = "";
        switch (unityCallNativeReq.getUri()) {

            case "getOsLanguage":
                data = getOsLanguage();
                break;
            case "getRegion":
                data = getRegion();
                break;
            case "getSimRegion":
                data = getSimRegion();
                break;
            case "getStoreRegion":
                data = getStoreRegion();
                break;
            case "getIMEI":
                data = getIMEI();
                break;
            case "getOSVersion":
                data = getOSVersion();
                break;
            case "getBrand":
                data = getBrand();
                break;
            case "getDeviceModel":
                data = getDeviceModel();
                break;
            case "getDeviceId":
                data = getDeviceId();
                break;
            case "getVersionCode":
                data = getVersionCode(getContext());
                break;
            case "getOsRegion":
                data = getOsRegion();
                break;
            // The payload is the vibration duration in milliseconds as a decimal string; see
            // doVibrate.
            case "vibrate":
                doVibrate(unityCallNativeReq);
                break;
            case "writePasteboardText":
                PasteBoardHelper.writePasteBoard(getContext(), unityCallNativeReq);
                break;
            // The permission check comes back as the text "true" or "false".
            case "isLocationSupported":
                data = String.valueOf(LocationHelper.hasPermission(getContext()));
                break;
            // The position comes from LocationHelper without passing the activity;
            // isLocationSupported only reports the permission state.
            case "getLocationPos":
                data = LocationHelper.getLocation();
                break;
            case "startNetworkMonitor":
                NetworkStateHelper.start(getContext());
                break;
            case "stopNetworkMonitor":
                NetworkStateHelper.stop(getContext());
                break;
            // The Raw device and performance queries return whatever string their helpers build,
            // unparsed here.
            case "getSocIdentityRaw":
                data = DeviceHelper.getSocIdentityRaw();
                break;
            case "getBatteryRaw":
                data = PerformanceHelper.getBatteryRaw(getContext());
                break;
            case "getProcessMemoryRaw":
                data = PerformanceHelper.getProcessMemoryRaw();
                break;
            case "getProcessCpuRaw":
                data = PerformanceHelper.getProcessCpuRaw();
                break;
            case "getOsContextRaw":
                data = PerformanceHelper.getOsContextRaw(getContext());
                break;
            // Acts only when the current activity is SnakeUnityPlayerActivity; otherwise nothing
            // happens and "" is returned.
            case "hideSplashView":
                Activity activity = getContext();
                if (activity instanceof SnakeUnityPlayerActivity) {
                    ((SnakeUnityPlayerActivity) activity).hideSplashView();
                }
                break;
            // Unknown uris are only logged, unlike the async dispatcher, which sends back a 500
            // reply.
            default:
                Log.e(TAG, "sync call method: { " + unityCallNativeReq.getUri() + " } not found");
                break;
        }
        return data;
    }

    private static Activity getContext() {
        return UnityPlayer.currentActivity;
    }

    private static String getDeviceId() {
        return DeviceHelper.getDeviceId(getContext());
    }

    /**
     * Returns "-1" when the package is not found. From API 28 (P) it reads the full long version
     * code; earlier releases use the int versionCode field.
     */
    private static String getVersionCode(Context context) {
        long versionCode = -1;
        try {

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    versionCode = packageInfo.getLongVersionCode();
                } else {
                    versionCode = packageInfo.versionCode;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return String.valueOf(versionCode);
    }

    private static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    private static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Returns the Settings.Secure ANDROID_ID of the device as a string.
     */
    private static String getIMEI() {
        ContentResolver cr = getContext().getContentResolver();
        return Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
    }

    private static String getBrand() {
        return Build.BRAND;
    }

    /**
     * Always returns the fixed code "TW", whatever the device settings are.
     */
    private static String getRegion() {
        return "TW";
    }

    /**
     * Reads the SIM country ISO code and upper-cases it, e.g. "tw" becomes "TW". A missing
     * telephony service, a null code or any exception all yield "".
     */
    private static String getSimRegion() {
        try {
            TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            String iso = tm.getSimCountryIso();
            return iso != null ? iso.toUpperCase(Locale.US) : "";
        } catch (Exception e) {
            Log.e(TAG, "getSimRegion failed: " + e.getMessage());
            return "";
        }
    }

    /**
     * Always empty, the same value Unity gets for an unknown uri.
     */
    private static String getStoreRegion() {
        return "";
    }

    /**
     * Reads the system-wide Resources configuration, so it gives the device's first preferred
     * locale rather than an app override. It returns null when the list is empty. LocaleList needs
     * API 24 (N) or later.
     */
    private static Locale getSystemLocale() {
        LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
        return locales.isEmpty() ? null : locales.get(0);
    }

    /**
     * Returns the system locale's country only when it is exactly two letters, upper-cased. A
     * numeric region such as "419" or an empty country gives "". The app locale is read only for
     * the log line.
     */
    private static String getOsRegion() {
        try {
            Locale sysLocale = getSystemLocale();
            Locale appLocale = Locale.getDefault();

            String sysCountry = sysLocale != null ? sysLocale.getCountry() : "";
            String appCountry = appLocale != null ? appLocale.getCountry() : "";

            Log.i(TAG, "getOsRegion sys=" + sysCountry + " app=" + appCountry);

            if (sysCountry != null && sysCountry.length() == 2) {
                return sysCountry.toUpperCase(Locale.ROOT);
            }
            return "";
        } catch (Exception e) {
            Log.e(TAG, "getOsRegion failed: " + e.getMessage());
            return "";
        }
    }

    /**
     * Worked cases: zh_TW with no script gives "zh-Hant", zh_SG gives "zh-Hans", sr-Latn-RS gives
     * "sr-Latn" and en_US gives "en". A null locale, an empty language or any exception returns
     * "".
     */
    private static String getOsLanguage() {
        try {
            Locale sysLocale = getSystemLocale();
            Locale appLocale = Locale.getDefault();

            // 打印 System / App Locale
            Log.i(TAG, "getOsLanguage sys="
                        + (sysLocale != null ? sysLocale.toLanguageTag() : "null")
                        + " (lang=" + (sysLocale != null ? sysLocale.getLanguage() : "")
                        + " script=" + (sysLocale != null ? sysLocale.getScript() : "")
                        + " country=" + (sysLocale != null ? sysLocale.getCountry() : "") + ")"
                        + " app=" + (appLocale != null ? appLocale.toLanguageTag() : "null"));

            if (sysLocale == null) {
                return "";
            }

            String language = sysLocale.getLanguage(); // 例如 zh / en / ja / ko / ru
            String script   = sysLocale.getScript();   // 例如 Hans / Hant（可能为空）
            String country  = sysLocale.getCountry();  // 例如 TW / CN / SG / HK / MO（可能为空）

            if (language == null || language.isEmpty()) {
                return "";
            }

            // 1) 优先使用系统 Script（不为空时直接返回 zh-Hans / zh-Hant 等）
            if (script != null && !script.isEmpty()) {
                // The script wins over the country, so zh-Hans-HK returns "zh-Hans" even though HK
                // alone would map to Hant.
                return language + "-" + script;
            }

            // 2) 没有 Script 时，按 country 兜底只针对 zh 做特殊处理
            if ("zh".equals(language) && country != null && !country.isEmpty()) {
                // 港澳台走繁体
                if ("TW".equals(country)
                        || "HK".equals(country)
                        || "MO".equals(country)) {
                    return "zh-Hant";
                } else {
                    // 其他地区走简体（CN / SG / 其它）
                    return "zh-Hans";
                }
            }

            // 3) 其他情况直接返回 language
            return language;
        } catch (Exception e) {
            Log.e(TAG, "getOsLanguage failed: " + e.getMessage());
            return "";
        }
    }

    /**
     * The payload is parsed as an int and widened to long. Null, empty, non-numeric or
     * out-of-int-range data throws NumberFormatException, and a missing VIBRATE permission throws
     * SecurityException. Both end in the catch below, with only a log line and no vibration.
     */
    private static void doVibrate(UnityCallNativeReq unityCallNativeReq) {
        String vibrateTime = unityCallNativeReq.getData();
        try {
            long time = Integer.parseInt(vibrateTime);
            Context context = getContext();
            if (context != null) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(time);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "doVibrate failed, error" + e.getMessage());
        }
    }


}
