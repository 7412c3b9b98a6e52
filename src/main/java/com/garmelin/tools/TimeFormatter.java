package com.garmelin.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class TimeFormatter {
	/**
	 * Input must match this pattern, or format throws ParseException.
	 */
	public static SimpleDateFormat srcFormatter=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
	public static SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd a HH:mm");
	public static String format(String src) throws ParseException{
		return formatter.format(srcFormatter.parse(src));
	}
	public static String format(String src,String format) throws ParseException{
		// Replaces the shared formatter, so later format(String) calls also use this pattern.
		formatter=new SimpleDateFormat(format);
		return formatter.format(srcFormatter.parse(src));
	}
}
