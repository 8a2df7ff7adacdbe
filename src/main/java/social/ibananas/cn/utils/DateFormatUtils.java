/*
 * Date helpers built on SimpleDateFormat, each creating its own formatter on every call. Several
 * methods cut "now" down to the minute by formatting the current time and parsing it back, so
 * comparisons and differences are made at minute precision; isYeaterday does the same at second
 * precision. compareTime, getTimeMin and getWarnTime catch failures, print the trace and return
 * false, 0 or an empty string, while isYeaterday throws ParseException to its caller.
 */
package social.ibananas.cn.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {
    /**
     * 比较时间大小
     *
     * @param playTime:
     * @return 如果过期返回true, 如果没过期返回false
     */
    public static boolean compareTime(String playTime) {
        // All spaces are removed so that input in "yyyy-MM-dd HH:mm" form matches the space-free
        // pattern below.
        playTime = playTime.replace(" ", "");
        Date dTime = null, dPlayTime = null;
        boolean isSmall = false;
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-ddHH:mm");
            String now = df.format(new Date());
            dTime = df.parse(now);
            dPlayTime = df.parse(playTime);
            // Equal minutes count as expired: a play time of 12:30 checked at 12:30:59 returns
            // true.
            if (dPlayTime.getTime() <= dTime.getTime())
                isSmall = true;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isSmall;
    }

    public static String getCurrentDate() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
        return df.format(new Date(System.currentTimeMillis()));
    }

    /**
     * @param time:
     * @return 返回相差多少分钟
     */
    public static int getTimeMin(long time) {
        int minutes = 0;
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            String now = df.format(new Date());

            BananasLoger.debug(now);
            Date d1 = df.parse(now);

            // Integer division truncates toward zero: a time 150 s after the minute-truncated now
            // gives 2, and one 90 s before gives -1.
            minutes = (int) ((time - d1.getTime()) / 60 / 1000);//多少分钟
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (minutes);

    }

    /**
     * 得到当前时间毫秒数
     */
    public static long getCurrent() {
        // Returns the current epoch milliseconds with seconds and milliseconds dropped, so
        // 12:30:45.500 becomes 12:30:00.000.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String now = df.format(new Date());
        Date dTime = null;

        try {
            dTime = df.parse(now);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dTime.getTime();
    }

    /**
     * 得到标准样式的当前时间
     */
    public static String getTime() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return df.format(new Date());
    }

    /**
     * 得到10分钟之前的time
     */
    public static String getWarnTime(String time) {
        String warnTime = "";
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            /* Time to Date */
            Date d = df.parse(time);

            // 600000 ms is 10 minutes, so a time of 12:05 gives 11:55, and the date part rolls
            // back when the result crosses midnight.
            long result = d.getTime() - 600000;
            Date date = new Date(result);
            warnTime = df.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (warnTime);
    }


    /**
     * 方法描述：isYeaterday方法, 用于时间判断
     *
     * @param oldTime
     * @param newTime 为null时使用当前时间
     * @return 系统时间比oldTime大且不超过一天返回0，超过一天且不超过两天返回1，系统时间不大于oldTime返回-1，超过两天返回2
     * @throws ParseException
     */
    public static int isYeaterday(String oldTime, Date newTime) throws ParseException {
        // Compares against newTime truncated to whole seconds. With d = today - old in
        // milliseconds, 0 < d ≤ 86400000 gives 0, 86400000 < d ≤ 172800000 gives 1, d ≤ 0 gives -1
        // and anything larger gives 2. For example, old 36 hours earlier gives d = 129600000 and
        // returns 1.
        if (newTime == null) newTime = new Date();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String todayStr = format.format(newTime);
        Date today = format.parse(todayStr);
        // 86400000=24*60*60*1000 一天
        Date old = format.parse(oldTime);
        if (((today.getTime() - old.getTime() > 0) && (today.getTime() - old
                .getTime() <= 86400000))) {
            return 0;
        } else if ((today.getTime() - old.getTime() > 0)
                && (today.getTime() - old.getTime() <= 2 * 86400000)) { // 大于一天小于等于二天
            return 1;
        } else if ((today.getTime() - old.getTime()) <= 0) {
            return -1;
        } else {
            return 2;
        }

    }

}
