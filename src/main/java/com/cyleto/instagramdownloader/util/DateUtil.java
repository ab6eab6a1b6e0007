/*
 * Formats the current date and time as strings, and turns second timestamps or yyyy-MM-dd HH:mm:ss
 * strings into relative labels in Chinese. Formatting and parsing both use the device's default
 * time zone. formatRelativeTime relies on this, because it formats a timestamp and then parses it
 * straight back.
 */
package com.cyleto.instagramdownloader.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * 获取当前日期
     */
    public static String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        int y = c.get(Calendar.YEAR);
        // Calendar months start at 0, hence the +1. Neither month nor day is zero-padded, so the
        // fifth of March gives y-3-5.
        int m = c.get(Calendar.MONTH) + 1;
        int d = c.get(Calendar.DATE);
        return y + "-" + m + "-" + d;
    }

    /**
     * 格式化时间戳（秒）
     */
    public static String formatTimestamp(long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        date.setTime(timestamp * 1000);
        return format.format(date);
    }

    /**
     * 将时间字符串转为相对时间
     */
    public static String getRelativeTime(String strTime) {

        String strResult = null;
        Date d = parseDateTime(strTime);

        // Null input and unparseable input both return null.
        if (d == null) {
            return strResult;
        } else {
            long timeDeltaMs = (Calendar.getInstance().getTimeInMillis() - d.getTime());
            long timeDeltaSec = timeDeltaMs / 1000;

            // Checked from the largest unit down. 90000 seconds is over a day but under a week, so
            // integer division gives "1天前".
            if (timeDeltaSec > 7 * 24 * 3600) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                strResult = format.format(d);
            } else if (timeDeltaSec > 24 * 3600) {
                strResult = (int) (timeDeltaSec / (24 * 3600)) + "天前";
            } else if (timeDeltaSec > 3600) {
                strResult = (int) (timeDeltaSec / 3600) + "小时前";
            } else if (timeDeltaSec > 60) {
                strResult = (int) (timeDeltaSec / 60) + "分钟前";
            } else if (timeDeltaSec > 1) {
                strResult = timeDeltaSec + "秒前";
            } else {
                // Deltas of one second or less land here, including future times that give a
                // negative delta.
                strResult = "1秒前";
            }
        }
        return strResult;
    }

    /**
     * 获取当前时间
     */
    public static String getCurrentTime() {
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);// 时（24小时制）
        int minute = c.get(Calendar.MINUTE);// 分
        String minuteString = Integer.toString(minute);

        // Only the minute is padded, giving 9:05 rather than 09:05.
        if (minute < 10) {
            minuteString = "0" + minuteString;
        }

        return hour + ":" + minuteString;
    }

    /**
     * 将时间戳转为相对时间
     */
    public static String formatRelativeTime(long timestamp) {
        return DateUtil.getRelativeTime(formatTimestamp(timestamp));
    }

    /**
     * 解析时间
     */
    public static Date parseDateTime(String strDate) {
        // Parse errors are printed and swallowed, which leaves the result null.
        Date dtDatetime = null;
        if (strDate != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                dtDatetime = format.parse(strDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return dtDatetime;
    }

    /**
     * 获取当前日期和时间
     */
    public static String getCurrentDateTime() {
        return DateUtil.getCurrentDate() + "  " + DateUtil.getCurrentTime();
    }
}
