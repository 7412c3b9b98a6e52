// Stand-in for the Umeng social SDK (no real SDK is available here): no account is ever
// authorised, so nothing is shared.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class UMSocialService {
	/**
	 * Nothing is shared, so the content is not kept.
	 */
	public void setShareContent(String content) {
	}

	/**
	 * Answers as for an account that is not authorised: onOauthComplete with an empty usid.
	 */
	public void directShare(Context context, SHARE_MEDIA media,
			SocializeListeners.DirectShareListener listener) {
		listener.onOauthComplete("", media);
	}
}
