// Stand-in for the Umeng social SDK (no real SDK is available here): hands out a share
// service that has no authorised account.
package com.umeng.socialize.controller;

public class UMServiceFactory {
	public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
		return new UMSocialService();
	}
}
