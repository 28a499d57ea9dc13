/*
 * Date and time helpers that format, parse and compare times as text in "yyyy-MM-dd HH:mm:ss" and
 * related patterns, with the device's default time zone. Two helpers build strings for the app: a
 * preview image path for a moment shortly in the past and a list of day labels around today.
 * getServerTimeOffset queries a remote time service and returns the gap in seconds.
 * getRelativeTime, with its private helper daysBetween, turns two timestamps into a short "ago"
 * label.
 */
package com.torvenia.mobiletv.util;

import android.annotation.SuppressLint;

import com.torvenia.mobiletv.MyApplication;
import com.torvenia.mobiletv.http.NetGet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeUtil {

	public static String getPreviewImageUrl() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar c = Calendar.getInstance();
		// Moves the clock back by MyApplication.timestamp seconds, plus 10 more, before building
		// the path.
		c.add(Calendar.SECOND, -(int) MyApplication.timestamp - 10);
		String now = df.format(c.getTime());
		String previewImageUrl = "";
		if (null != now && !"".equals(now)) {
			String nowArray[] = now.split(" ");
			String ymd = nowArray[0];
			String hms = nowArray[1];
			String datearray[] = ymd.split("-");
			String y = datearray[0];
			String m = datearray[1];
			String d = datearray[2];
			String sarray[] = hms.split(":");
			String h = sarray[0];
			String mi = sarray[1];
			String s = sarray[2].replace("\"", "");
			// Seconds into the hour, range 0 to 3599, padded to four digits: minute 05 and second
			// 07 give 307, then "0307".
			int seconds = Integer.valueOf(mi) * 60
					+ Integer.valueOf(s);
			String sss = String.valueOf(seconds);
			if (sss.length() == 1) {
				sss = "000" + sss;
			} else if (sss.length() == 2) {
				sss = "00" + sss;
			} else if (sss.length() == 3) {
				sss = "0" + sss;
			}
			// The result has the shape yyyyMM/dd/HH/m_yyyyMMddHH, then the four digits and .jpg.
			previewImageUrl = y + m + "/" + d + "/" + h + "/" + "m_" + y + m
					+ d + h + sss + ".jpg";
		}
		return previewImageUrl;
	}

	/**
	 * 获取本地时间与服务器时间的时差
	 * 
	 * @return
	 */
	public static long getServerTimeOffset() {
		long serverTimeOffset = 0;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String localTime = df.format(new Date());
		String url = "http://timeservice.example/GetSrvTime.aspx";
		NetGet netget = new NetGet(url);
		String responsedata = netget.doGetNoPass();
		if (null != responsedata) {
			// The answer is split on the quote-colon-quote sequence, and the second piece minus
			// its last two characters is taken as the server time.
			String array[] = responsedata.split("\":\"");
			Date d1;
			try {
				// An answer without the expected form leaves the offset at 0.
				String serverTime = array[1].substring(0, array[1].length() - 2);
				d1 = df.parse(localTime);
				Date d2 = df.parse(serverTime);
				// The result is positive when the local clock is ahead, in whole seconds; both
				// times go through the same seconds-only pattern, so milliseconds play no part.
				long diff = d1.getTime() - d2.getTime();
				serverTimeOffset = diff / 1000;
			} catch (ParseException | IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
		return serverTimeOffset;
	}

	/**
	 * 获取当天日期
	 * 
	 * @return
	 */
	public static String getTodayDate() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(new Date());
	}

	private static final String[] weekdays = new String[] { "星期日", "星期一",
			"星期二", "星期三", "星期四", "星期五", "星期六" };

	/**
	 * 获取今天前7天和之后3天的日期
	 * 
	 * @return
	 */
	public static List<String> getRecentDates() {
		List<String> recentTimes = new ArrayList<String>();
		// Seven past days oldest first, then today and the three days after it: 11 labels in all.
		for (int i = 7; i > 0; i--) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DATE, -i);
			addDateLabel(recentTimes, c);
		}
		for (int i = 0; i < 4; i++) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DATE, i);
			addDateLabel(recentTimes, c);
		}
		return recentTimes;
	}

	private static void addDateLabel(List<String> recentTimes, Calendar c) {
		String timeString = "";
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		String monthStr = (month < 10) ? "0" + month : month + "";
		int day = c.get(Calendar.DATE);
		String dayStr = (day < 10) ? "0" + day : day + "";
		int week = c.get(Calendar.DAY_OF_WEEK);
		// A label is MM月dd日, then the weekday name indexed by DAY_OF_WEEK minus 1 (Sunday is 1),
		// then yyyy-MM-dd.
		timeString = monthStr + "月" + dayStr + "日" + " " + weekdays[week - 1]
				+ " " + year + "-" + monthStr + "-" + dayStr;
		recentTimes.add(timeString);
	}
	
	public static String getCurrentDateTime() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(new Date());
	}

	/**
	 * 两个日期间的天数
	 * 
	 * @param firstDate
	 * @param lastDate
	 * @return
	 */
	private static String daysBetween(String firstDate, String lastDate) {
		long dayCount = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date1 = sdf.parse(firstDate);
			Date date2 = sdf.parse(lastDate);
			// Whole days of firstDate minus lastDate, truncated; an unparsable date leaves "0".
			long diff = date1.getTime() - date2.getTime();
			dayCount = diff / (1000 * 60 * 60 * 24);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return String.valueOf(dayCount);
	}
	
	/**
	 * 减少5分钟
	 * @param strTime
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String minusFiveMinutes(String strTime) {
		try {
			SimpleDateFormat df = new SimpleDateFormat("HH:mm");
			// Only hours and minutes are kept, so the result wraps past midnight: "00:03" becomes
			// "23:58". Unparsable input is returned unchanged.
			Date d1 = df.parse(strTime);
			Calendar c = Calendar.getInstance();
			c.setTime(d1);
			c.add(Calendar.MINUTE, -5);
			strTime = df.format(c.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return strTime;
	}

	/**
	 * 获取相对当前的时间
	 * 
	 * @param originTime
	 *            对比的时间
	 * @param currentTime
	 *            当前时间
	 * @return
	 */
	public static String getRelativeTime(String originTime, String currentTime) {
		String relativeTime = "";
		String originTimeArray[] = originTime.split(" ");
		String currentTimeArray[] = currentTime.split(" ");
		String originDate = originTimeArray[0];
		String currentDate = currentTimeArray[0];
		// Different calendar dates give the daysBetween count with the days suffix; on the same
		// date only the hour and minute fields are compared.
		if (!originDate.equals(currentDate)) {
			relativeTime = daysBetween(originDate, currentDate) + "天" + "前";
		} else {
			String originTime2 = originTimeArray[1];
			String currentTime2 = currentTimeArray[1];
			int originHour, originMinute, currentHour, currentMinute;
			String originTimeArray2[] = originTime2.split(":");
			originHour = Integer.parseInt(originTimeArray2[0]);
			originMinute = Integer.parseInt(originTimeArray2[1]);
			String currentTimeArray2[] = currentTime2.split(":");
			currentHour = Integer.parseInt(currentTimeArray2[0]);
			currentMinute = Integer.parseInt(currentTimeArray2[1]);
			// Both differences are origin minus current. Hour above 0 gives hours, otherwise
			// minute above 0 gives minutes, minute 0 gives the just-now label, and a negative
			// minute leaves an empty string. For example, 10:30 against 09:20 gives hour 1, so
			// "1小时前".
			int hour = originHour - currentHour, minute = originMinute
					- currentMinute;
			if (hour > 0) {
				relativeTime = hour + "小时" + "前";
			} else if (minute > 0) {
				relativeTime = minute + "分钟" + "前";
			} else if (minute == 0) {
				relativeTime = "刚刚";
			}
		}
		return relativeTime;
	}

}
