/* Stand-in for ShareSDK's WeChat platform name (a social share service, not rebuilt here). */
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
