/*
 * Turns task start and end strings, or pairs of Dates, into millisecond counts and short Chinese
 * labels for remaining or elapsed time, and formats the date one day or one week ahead. The
 * methods are independent static helpers; each parsing method builds its own SimpleDateFormat per
 * call, so no formatter state is shared. When parsing fails the error is swallowed: getTimeDiff
 * returns zeros, getDistanceTime returns the bare prefix and formatDateString returns null.
 */
package com.ixneren.wreaderkit.wrkutils;

import com.ixneren.wreaderkit.task.TaskModel;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WRKTaskTimeUtil {
    public static final String TIME_OUT = "out";
    public static final String TIME_END = "end";
    /**
     * Length of the array getTimeDiff returns; the two fields below are its slot indexes, 0 for
     * remaining time and 1 for total time.
     */
    public static int TASK_TIME_SIZE = 2;
    public static int TASK_TIME_DIFF = 0;
    public static int TASK_TIME_ALL = 1;

    /**
     * @return 第一个是剩余时间，第二个是总时间
     */
    public static long[] getTimeDiff(TaskModel.TasksBean.TimeBean time) {
        // The array stays {0, 0} if either parse throws, because both slots are written only after
        // both dates parse.
        long[] array = new long[TASK_TIME_SIZE];
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            //开始时间
            Date startTime = df.parse(time.getStart_time());
            //结束时间
            Date endTime = df.parse(time.getEnd_time());
            //总时间
            long all = endTime.getTime() - startTime.getTime();
            //当前时间
            Date currentDate = new Date();
            //当前时间与开始时间的差值，即已经过的时间
            long current = currentDate.getTime() - startTime.getTime();
            //剩余时间
            array[TASK_TIME_DIFF] = all - current;
            //总时间
            array[TASK_TIME_ALL] = all;
        } catch (Exception e) {

        }
        return array;

    }

    public static Date formatDateString(String format, String time) {
        DateFormat df = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = df.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String getDistanceTime(String time) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String content = "剩余：";
        try {
            Date one;
            Date two;
            one = df.parse(time);
            two = new Date();
            long time1 = one.getTime();
            long time2 = two.getTime();
            long diff;
            // The absolute difference is taken, so a time already past gets the same label as one
            // equally far in the future.
            if (time1 < time2) {
                diff = time2 - time1;
            } else {
                diff = time1 - time2;
            }
            // Each unit subtracts the larger units already counted, e.g. diff 90,061,000 ms gives
            // day 1, hour 25-24=1 and min 1501-1440-60=1, so "剩余：1天1小时1分".
            long day = diff / (24 * 60 * 60 * 1000);
            long hour = (diff / (60 * 60 * 1000) - day * 24);
            long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
            // Zero parts are left out, so a gap under one minute returns only the prefix.
            if (day > 0) {
                content += day + "天";
            }
            if (hour > 0) {
                content += hour + "小时";
            }
            if (min > 0) {
                content += min + "分";
            }
        } catch (Exception e) {
        }

        return content;
    }

    /**
     * Integer division truncates toward zero, and the result is negative when one is before two.
     */
    public static long getDistanceDays(Date one, Date two) {
        long days;
        long time1 = one.getTime();
        long time2 = two.getTime();
        long diff = time1 - time2;
        days = diff / (1000 * 60 * 60 * 24);
        return days;
    }

    public static String getAroundTime(Date startDate, Date endDate) {
        long time1 = startDate.getTime();
        long time2 = endDate.getTime();
        long DAY = 1000 * 60 * 60 * 24;
        long HOUR = 1000 * 60 * 60;
        long MIN = 1000 * 60;

        long diff;
        diff = time2 - time1;
        long days = diff / (DAY);
        // A month is counted as 30 days, so 45 days gives "1个月", and 360 or more days gives
        // TIME_OUT.
        if (days >= 30) {
            if (days / 30 >= 12) {
                return TIME_OUT;
            } else {
                return (days / 30) + "个月";
            }
        } else if (days < 30 && days > 0) {
            return (days) + "天";
        } else {
            long hours = diff / HOUR;
            if (hours > 0) {
                return (hours) + "小时";
            } else {
                long mins = diff / MIN;
                if (mins > 0) {
                    return (mins) + "分钟";
                }
            }
        }
        return TIME_END;
    }

    public static String getAfterWeekTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // A lenient Calendar rolls an overflowing day into the next month, e.g. 28 January plus 7
        // reads as 4 February.
        calendar.set(Calendar.DAY_OF_MONTH, day + 7);
        int month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, hence the +1.
        return "(" + (month + 1) + "月" + day + ")";
    }

    public static String getAfterDayTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, day + 1);
        int month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        return "(" + (month + 1) + "月" + day + ")";
    }
}
