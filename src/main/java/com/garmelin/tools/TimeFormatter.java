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
		// The pattern applies to this call only; the shared formatter stays as it is.
		return new SimpleDateFormat(format).format(srcFormatter.parse(src));
	}
}
