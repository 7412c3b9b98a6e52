// Stand-in for the Umeng SDK's log switch (no real SDK is available here): the flag is kept
// but nothing reads it.
package com.umeng.socom;

public class Log {
	public static boolean LOG;
}
