// Stand-in for the ShareSDK one-key share panel (not served by any registry): it hands the title and
// URL to Android's own share chooser as the "ShortMessage" platform and reports completion.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import java.util.HashMap;

public class OnekeyShare {
	private String title, titleUrl, imageUrl, url, site, siteUrl;
	private ShareContentCustomizeCallback customizeCallback;
	private PlatformActionListener callback;

	/**
	 * Empty here; in ShareSDK this turns off single sign-on through installed client apps.
	 */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
		this.customizeCallback = customizeCallback;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		Platform platform = new Platform("ShortMessage");
		Platform.ShareParams params = new Platform.ShareParams();
		params.setImageUrl(imageUrl);
		params.setText(title + " " + url);
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, params);
		}
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, params.text);
		Intent chooser = Intent.createChooser(send, site).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(chooser);
			if (callback != null) {
				// Reported once the chooser opens, before anything is shared; ShareSDK calls back
				// after the platform answers.
				callback.onComplete(platform, 9, new HashMap<String, Object>());
			}
		} catch (RuntimeException e) {
			if (callback != null) {
				callback.onError(platform, 9, e);
			}
		}
	}
}
