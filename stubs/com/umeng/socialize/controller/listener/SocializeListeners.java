// Stand-in for the Umeng social SDK (no real SDK is available here): the callback of a direct
// share.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SocializeListeners {
	public interface DirectShareListener {
		void onAuthenticated(SHARE_MEDIA media);

		/**
		 * usid is empty when the account was not authorised.
		 */
		void onOauthComplete(String usid, SHARE_MEDIA media);
	}
}
