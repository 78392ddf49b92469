/*
 * Stand-in for ShareSDK, a social share service that is not served here and is not rebuilt:
 * it hands out a Platform by name; nothing goes over the network.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/**
	 * Does nothing here. ShareSDK's own initSDK sets the SDK up.
	 */
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}
