/*
 * Two compile-time constant strings identify the SDK build and library; Java inlines them into
 * code that reads them.
 */
package im.zego.zegoexpress;

public final class ZegoSdkInfo {
    public static final String VERSION = "3.22.0.46611";
    public static final String LIBRARY_NAME = "ZegoExpressAudio";
}
