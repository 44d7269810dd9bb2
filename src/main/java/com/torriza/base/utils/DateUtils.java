/*
 * Formats epoch millisecond times as text in the device's default time zone, either as a date
 * alone or as a date and time.
 */
package com.torriza.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	public static String longDateToString(long time){

		return dateToString(new Date(time));
	}
	
	public static String unixTimeStampToDateAndTime(long unixTimeStamp){

		Date date = new Date(unixTimeStamp);  
		
			// A new formatter per call keeps SimpleDateFormat, which is not thread-safe, unshared
			// between callers.
			SimpleDateFormat parseTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
			
			String time = parseTime.format(date);  
				
			return time;
	}
	
	public static String dateToString(Date date){

		
			SimpleDateFormat parseTime = new SimpleDateFormat("yyyy-MM-dd");  
			
			String time = parseTime.format(date);  
				
			return time;
	}
}
