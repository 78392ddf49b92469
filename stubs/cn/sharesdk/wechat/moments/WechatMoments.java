/* Stand-in for ShareSDK's WeChat Moments platform name (a social share service, not rebuilt here). */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
