// Stand-in for the Umeng social SDK (no real SDK is available here): the kind of share
// service asked for.
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
