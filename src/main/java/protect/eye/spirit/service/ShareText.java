/*
 * Fixed share messages in simplified Chinese, traditional Chinese and English, each ending with an
 * app store link.
 */
package protect.eye.spirit.service;

public class ShareText {
    public static String shareTextCn = "【分享】手机蓝光有害眼睛，app帮你护眼  http://www.wandoujia.com/apps/protect.eye.spirit";
    public static String shareTextTw = "【分享】手機藍光有害眼睛，app幫你護眼  https://play.google.com/store/apps/details?id=protect.eye.spirit";
    public static String shareTextEn = "android Eye Protection filter unsafe light! https://play.google.com/store/apps/details?id=protect.eye.spirit";
}
