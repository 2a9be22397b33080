/*
 * Formats the current local time from Calendar.getInstance() into fixed-width strings, and turns
 * the gap between two date strings into a day label. Each formatter pads every field below 10 with
 * a leading zero, so month, day, hour, minute and second always take two digits. Calendar.MONTH
 * counts from 0, hence the +1 before padding.
 */
package cn.meltatra.qimxsrcf.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
	public static String CurrentTime(){
		// 获得当前的日期
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR); // 获取当前年份
		int temp = c.get(Calendar.MONTH) + 1;
		String mon;
		// Example: Calendar.MONTH 2 becomes temp 3, which pads to "03"; MONTH 11 becomes 12 and is
		// used unchanged.
		if (temp < 10) {
			mon = "0" + temp;
		} else {
			mon = temp + "";
		}
		temp = c.get(Calendar.DAY_OF_MONTH);// 获取本月的天
		String day;
		if (temp < 10) {
			day = "0" + temp;
		} else {
			day = temp + "";
		}
		return mYear + "-" + mon+"-"+day;
	}
	/**
	 * Date and 24-hour time joined by two spaces.
	 */
	public static String StockTime(){
		// 获得当前的日期
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR); // 获取当前年份
		int temp = c.get(Calendar.MONTH) + 1;
		String mon;
		if (temp < 10) {
			mon = "0" + temp;
		} else {
			mon = temp + "";
		}
		temp = c.get(Calendar.DAY_OF_MONTH);// 获取本月的天
		String day;
		if (temp < 10) {
			day = "0" + temp;
		} else {
			day = temp + "";
		}
		temp = c.get(Calendar.HOUR_OF_DAY);
		String hour;
		if (temp < 10) {
			hour = "0" + temp;
		} else {
			hour = temp + "";
		}
		temp = c.get(Calendar.MINUTE);// 获取分钟
		String min;
		if (temp < 10) {
			min = "0" + temp;
		} else {
			min = temp + "";
		}
		temp = c.get(Calendar.SECOND);// 获取秒
		String sec;
		if (temp < 10) {
			sec = "0" + temp;
		} else {
			sec = temp + "";
		}
		return mYear + "-" + mon+"-"+day+"  "+hour+":"+min+":"+sec;
	}
	/**
	 * Hour, minute and second only, colon-separated, as in 09:05:30.
	 */
	public static String StockTimes(){
		// 获得当前的时间
		Calendar c = Calendar.getInstance();
		
	int temp = c.get(Calendar.HOUR_OF_DAY);
	String hour;
	if (temp < 10) {
		hour = "0" + temp;
	} else {
		hour = temp + "";
	}
	temp = c.get(Calendar.MINUTE);// 获取分钟
	String min;
	if (temp < 10) {
		min = "0" + temp;
	} else {
		min = temp + "";
	}
	temp = c.get(Calendar.SECOND);// 获取秒
	String sec;
	if (temp < 10) {
		sec = "0" + temp;
	} else {
		sec = temp + "";
	}
	return hour+":"+min+":"+sec;
	}
	public static String HourMinute(){
		// 获得当前的时间
		Calendar c = Calendar.getInstance();
		
		int temp = c.get(Calendar.HOUR_OF_DAY);
		String hour;
		if (temp < 10) {
			hour = "0" + temp;
		} else {
			hour = temp + "";
		}
		temp = c.get(Calendar.MINUTE);// 获取分钟
		String min;
		if (temp < 10) {
			min = "0" + temp;
		} else {
			min = temp + "";
		}
		return hour+":"+min;
	}
	/**
	 * Trailing text after yyyy-MM-dd, such as a time, is ignored by parse, and unparseable input
	 * throws ParseException to the caller. The millisecond gap is divided by 86,400,000 with
	 * integer division and made absolute, so argument order does not matter. A gap of 259,200,000
	 * ms gives 3 and falls to the last label, while 0, 1 and 2 pick the first three.
	 */
	public static String DateCompare(String s1,String s2)throws Exception{
String dayLabel;
		// Only the dates are read, so the difference counts calendar days.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d1 = sdf.parse(s1);
        Date d2 = sdf.parse(s2);
		if (Math.abs((d1.getTime() - d2.getTime()) / (24 * 60 * 60 * 1000))==0) {
			dayLabel= "今天";
		}else if (Math.abs((d1.getTime() - d2.getTime()) / (24 * 60 * 60 * 1000))==1) {
			dayLabel= "昨天";
		}else if (Math.abs((d1.getTime() - d2.getTime()) / (24 * 60 * 60 * 1000))==2) {
			dayLabel= "前天";
		}else {
			dayLabel= "两天前";
		}
		return dayLabel;
	}
	/**
	 * Same six fields as StockTime, but every separator is a dash, so the result holds no spaces
	 * or colons.
	 */
	public static String LogTime(){
		// 获得当前的日期
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR); // 获取当前年份
		int temp = c.get(Calendar.MONTH) + 1;
		String mon;
		if (temp < 10) {
			mon = "0" + temp;
		} else {
			mon = temp + "";
		}
		temp = c.get(Calendar.DAY_OF_MONTH);// 获取本月的天
		String day;
		if (temp < 10) {
			day = "0" + temp;
		} else {
			day = temp + "";
		}
		temp = c.get(Calendar.HOUR_OF_DAY);
		String hour;
		if (temp < 10) {
			hour = "0" + temp;
		} else {
			hour = temp + "";
		}
		temp = c.get(Calendar.MINUTE);// 获取分钟
		String min;
		if (temp < 10) {
			min = "0" + temp;
		} else {
			min = temp + "";
		}
		temp = c.get(Calendar.SECOND);// 获取秒
		String sec;
		if (temp < 10) {
			sec = "0" + temp;
		} else {
			sec = temp + "";
		}
		return mYear + "-" + mon+"-"+day+"-"+hour+"-"+min+"-"+sec;
	}
}
