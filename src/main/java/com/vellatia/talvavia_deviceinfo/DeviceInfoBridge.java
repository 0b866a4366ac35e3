/*
 * Instance wrappers that forward each call to a static helper and keep no state of their own.
 * OSTypeVersion joins two values with a space, so it yields a lone " " when both are empty. The
 * VPN check is returned as the string "true" or "false", not as a boolean.
 */
package com.vellatia.talvavia_deviceinfo;

public class DeviceInfoBridge {
    public DeviceInfoBridge() {
    }

    //获取Country
    public String CountryCode() {
        return DeviceHelper.currentCountry();
    }

    //获取time zone
    public int TimeZone() {
        return DeviceHelper.currentIntTimeZone();
    }

    //获取deviceid
    public String DeviceId() {
        return DeviceHelper.currentAndroidID();
    }

    //AdvertisingId
    public String AdvertisingId() {
        return DeviceHelper.collectAdvertisingId();
    }

    //获取机型
    public String DeviceModel() {
        return DeviceHelper.currentDeviceModel();
    }

    //获取系统类型+ 系统版本号
    public String OSTypeVersion() {
        return DeviceHelper.systemType() + " " + DeviceHelper.systemVersion();
    }

    //获取运营商名字
    public String Carrier() {
       return DeviceHelper.currentCarrierName();
    }

    //是否使用VPN
    public String checkForVPNConnectivity() {
        return String.valueOf(DeviceHelper.checkForVPNConnectivity());
    }

    //MCC + MNC code
    public String CurrentNetworkMCCInfo() {
        return DeviceHelper.currentNetworkMCCInfo();
    }
}
