/*
 * Stand-in for ShareSDK's Platform (a social share service, not rebuilt here): share() logs the
 * platform and what it was given under the tag "ShareSDK" and hands it to the listener's
 * onComplete. No network.
 */
package cn.sharesdk.framework;

import android.util.Log;

import java.util.HashMap;
import java.util.TreeMap;

public class Platform {
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * ShareSDK sends the share to the service and reports back later. This stub only logs and
	 * calls onComplete at once.
	 */
	public void share(ShareParams params) {
		Log.i("ShareSDK", name + " " + params.values);
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>(params.values));
		}
	}

	public static class ShareParams {
		final TreeMap<String, Object> values = new TreeMap<String, Object>();

		public void setTitle(String title) {
			values.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			values.put("titleUrl", titleUrl);
		}

		public void setText(String text) {
			values.put("text", text);
		}

		public void setImageUrl(String imageUrl) {
			values.put("imageUrl", imageUrl);
		}

		public void setUrl(String url) {
			values.put("url", url);
		}

		public String getUrl() {
			return (String) values.get("url");
		}

		public void setSite(String site) {
			values.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			values.put("siteUrl", siteUrl);
		}

		public void setShareType(int shareType) {
			values.put("shareType", shareType);
		}
	}
}
