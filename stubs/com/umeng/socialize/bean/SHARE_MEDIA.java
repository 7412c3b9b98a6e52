// Stand-in for the Umeng social SDK (no real SDK is available here): the platforms the app
// shares to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	TENCENT, SINA, RENREN
}
