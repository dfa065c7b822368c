/*
 * Formats epoch timestamps into display strings and does calendar arithmetic on "year-month-day"
 * date strings. Most formatting methods take seconds and multiply by 1000 before handing off to
 * timeFormat, while logTimeFormat passes milliseconds straight through. The relative-time methods
 * measure against System.currentTimeMillis() converted to seconds. The date-string methods split
 * on "-", set year, month and day on a fresh Calendar, shift it, and rebuild the text. Nothing but
 * the pattern constants is kept between calls.
 */
package com.sysavex.doctor.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFormatUtils {
    public final static String YEAR_MONTH_DAY = "yyyy-MM-dd";

    public final static String MONTH_DAY = "MM-dd";

    public static final String HOURS_MIN = "HH:mm";

    public final static String SIMPLE_TIME_FORMAT_PLAY = "yyyy年MM月dd日 HH:mm";

    public final static String SIMPLE_TIME_FORMAT_COMMENT = "yyyy-MM-dd HH:mm";

    public final static String SIMPLE_TIME_FORMAT = "yyyy年MM月dd日 HH:mm:ss";

    public static final String MONTH_FORMAT = "yyyy/MM/dd";

    /**
     * Takes milliseconds. A new SimpleDateFormat is built on every call, using the default locale
     * and time zone. An invalid pattern makes its constructor throw IllegalArgumentException.
     */
    public static String timeFormat(long timeStamp, String timeFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
        return sdf.format(new Date(timeStamp));
    }

    /**
     * Input is in seconds, so 1 becomes 1000 ms before formatting.
     */
    public static String simpleTimeFormat(long timeStamp) {
        return timeFormat(timeStamp * 1000L, SIMPLE_TIME_FORMAT_COMMENT);
    }

    public static String simpleTimeFormat(long timeStamp, String timeFormat) {
        return timeFormat(timeStamp * 1000L, timeFormat);
    }

    /**
     * Unlike its neighbours, this one expects milliseconds and does not multiply by 1000.
     */
    public static String logTimeFormat(long timeStamp) {
        return timeFormat(timeStamp, SIMPLE_TIME_FORMAT);
    }

    public static String monthFormat(long timeStamp) {
        return timeFormat(timeStamp * 1000L, MONTH_FORMAT);
    }

    public static String monthDayFormat(long timeStamp) {
        return timeFormat(timeStamp * 1000L, MONTH_DAY);
    }

    public static String hourMinFormat(long timeStamp) {
        return timeFormat(timeStamp * 1000L, HOURS_MIN);
    }

    public static String yearMontDday(long timeStamp) {
        return timeFormat(timeStamp * 1000L, YEAR_MONTH_DAY);
    }

    /**
     * The int end value is widened to long when passed to getPlayTime.
     */
    public static String simpleTimeFormatPlay(long start_time, int end_tiem) {
        return getPlayTime(start_time, end_tiem);
    }

    /**
     * 传入开始与结束的时间戳，返回判断后的文本
     */
    private static String getPlayTime(long start, long end) {
        // The zero-padded parts such as "08" parse to 8, so the output below has no leading zeros.
        String[] start_tmp = simpleTimeFormat(start, YEAR_MONTH_DAY).split("-");
        int cur_year = Integer.parseInt(simpleTimeFormat((System.currentTimeMillis() / 1000L), "yyyy"));
        int st_year = 0;
        int st_month = 0;
        int st_day = 0;
        // If the split does not give exactly three parts, year, month and day stay 0.
        if (start_tmp.length == 3) {
            st_year = Integer.parseInt(start_tmp[0]);
            st_month = Integer.parseInt(start_tmp[1]);
            st_day = Integer.parseInt(start_tmp[2]);
        }
        // Only month and day of the end are read. The end year never appears in the text.
        String[] end_tmp = simpleTimeFormat(end, MONTH_DAY).split("-");
        int en_month = 0;
        int en_day = 0;
        if (end_tmp.length == 2) {
            en_month = Integer.parseInt(end_tmp[0]);
            en_day = Integer.parseInt(end_tmp[1]);
        }
        String st_time = simpleTimeFormat(start, HOURS_MIN);
        String en_time = simpleTimeFormat(end, HOURS_MIN);

        String ret_time = "";
        // The start year is printed only when it differs from the current year.
        if (cur_year == st_year) {
            // Only the day-of-month numbers are compared, so the short form needs just the same
            // day number. For example, 8月9日 10:00 to 8月9日 12:00 in the current year gives "8月9日
            // 10:00-12:00".
            if (en_day == st_day) {
                ret_time += st_month + "月" + st_day + "日 " + st_time + "-" + en_time;
            } else {
                ret_time += st_month + "月" + st_day + "日 " + st_time + "-" + en_month
                        + "月" + en_day + "日 " + en_time;
            }
        } else {
            if (en_day == st_day) {
                ret_time += st_year + "年" + st_month + "月" + st_day + "日 " + st_time + "-" + en_time;
            } else {
                ret_time += st_year + "年" + st_month + "月" + st_day + "日 " + st_time + "-" + en_month
                        + "月" + en_day + "日 " + en_time;
            }
        }
        return ret_time;
    }


    public static String simpleTimeFormatComment(long timeStamp) {
        long cur_time = System.currentTimeMillis() / 1000L;
        // This is negative for timestamps in the future.
        long sub_time = cur_time - timeStamp;
        // Covers 0 to 59 seconds ago. Future times skip this branch.
        if (sub_time < 60 && sub_time >= 0) {
            return "刚刚";
        }
        // Covers 60 to 3599 seconds ago. For example, 150 s gives 150/60 = 2, so the text is
        // "2分钟前".
        if (((sub_time / 60) >= 1) && ((sub_time / 60) < 60)) {
            return (sub_time / 60) + "分钟前";
        }

        // Compares the calendar dates of now and the timestamp, so an event earlier today, more
        // than an hour ago, shows as "今天HH:mm".
        if (simpleTimeFormat((cur_time), "yyyy-MM-dd").equals(simpleTimeFormat(timeStamp, "yyyy-MM-dd"))) {
            return "今天" + timeFormat(timeStamp * 1000L, "HH:mm");
        }
        // Timestamps from another year skip both "昨天" checks and fall through to the full date.
        if (simpleTimeFormat((cur_time), "yyyy").equals(simpleTimeFormat(timeStamp, "yyyy"))) {
            if (simpleTimeFormat(cur_time, "MM").equals(simpleTimeFormat(timeStamp, "MM"))) {
                int cur_day = Integer.parseInt(simpleTimeFormat(cur_time, "dd"));
                int st_day = Integer.parseInt(simpleTimeFormat(timeStamp, "dd"));
                // Inside the same month, "yesterday" means the day numbers differ by exactly one.
                if ((cur_day - st_day) == 1) {
                    return "昨天" + timeFormat(timeStamp * 1000L, "HH:mm");
                }
            } else {
                // Across a month change, "昨天" is used when the timestamp falls on day 28 to 31 and
                // is the day before today (today is day 1).
                if (Integer.parseInt(simpleTimeFormat(timeStamp, "dd")) == 28
                        || Integer.parseInt(simpleTimeFormat(timeStamp, "dd")) == 29
                        || Integer.parseInt(simpleTimeFormat(timeStamp, "dd")) == 30
                        || Integer.parseInt(simpleTimeFormat(timeStamp, "dd")) == 31) {
                    // Subtracting 86400 seconds from now gives yesterday's date, which must match
                    // the timestamp's date exactly.
                    if (simpleTimeFormat(cur_time - 24 * 3600, "yyyy-MM-dd").equals(simpleTimeFormat(timeStamp, "yyyy-MM-dd"))) {
                        return "昨天" + timeFormat(timeStamp * 1000L, "HH:mm");
                    }
                }

            }
        }
        // The fallback for everything else, including future timestamps, is "yyyy-MM-dd HH:mm".
        return timeFormat(timeStamp * 1000L, SIMPLE_TIME_FORMAT_COMMENT);
    }

    /**
     * @param timeStamp 从开始到现在的秒
     */
    public static String getTime(long timeStamp) {
        // Returned when sub_time is 0 or negative, because every branch below needs a positive
        // difference.
        String time = "未知";
        long cur_time = System.currentTimeMillis() / 1000L;
        long sub_time = cur_time - timeStamp;
        // Unlike simpleTimeFormatComment, a difference of exactly 0 is not treated as "刚刚".
        if (sub_time < 60 && (sub_time >= 1)) {
            return "刚刚";
        }
        if (((sub_time / 60) >= 1) && ((sub_time / 60) < 60)) {
            return (sub_time / 60) + "分钟前";
        }
        // For example, 7200 s gives 2, so the text is "2小时前".
        if (((sub_time / 3600) >= 1) && ((sub_time / 3600) < 24)) {
            return (sub_time / 3600) + "小时前";
        }
        // There is no upper bound. 90000 s gives "1天前", and 400 days gives "400天前".
        if (((sub_time / 86400) >= 1)) {
            return (sub_time / 86400) + "天前";
        }
        return time;
    }

    /**
     * 给指定的时间加减天
     *
     * @param srcDay  格式为 年-月-日  如2016-08-09
     */
    public static String addDay(String srcDay, int addDays) {
        String newDay = "";
        // Non-numeric parts make Integer.parseInt below throw NumberFormatException, which is not
        // caught.
        String[] tmp = srcDay.split("-");
        if (tmp == null) {
            return newDay;
        } else if (tmp.length != 3) {
            return newDay;
        }
        // Only the date fields are set, so the Calendar keeps the current time of day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, Integer.parseInt(tmp[0]));
        // The string month is 1-based, while Calendar.MONTH is 0-based.
        calendar.set(Calendar.MONTH, Integer.parseInt(tmp[1]) - 1);
        calendar.set(Calendar.DATE, Integer.parseInt(tmp[2]));

        // Adding days rolls into later or earlier months and years. For example, 2016-08-30 plus 3
        // gives "2016-9-2", without zero padding.
        calendar.add(Calendar.DATE, addDays);
        newDay = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar
                .get(Calendar.DATE);

        return newDay;
    }

    public static String addMonth(String srcDay, int month) {
        String newDay = "";
        String[] tmp = srcDay.split("-");
        if (tmp == null) {
            return newDay;
        } else if (tmp.length != 3) {
            return newDay;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, Integer.parseInt(tmp[0]));
        calendar.set(Calendar.MONTH, Integer.parseInt(tmp[1]) - 1);
        calendar.set(Calendar.DATE, Integer.parseInt(tmp[2]));

        // Calendar clamps the day when the target month is shorter. For example, 2016-01-31 plus 1
        // month gives "2016-2-29".
        calendar.add(Calendar.MONTH, month);
        newDay = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar
                .get(Calendar.DATE);

        return newDay;
    }

    /**
     * 将2016-08-09这样的格式裁剪成08-09
     */
    public static String clipMonthAndDay(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        // If there is no dash, index is -1, so the whole string is returned. For "2016-08-09" it
        // returns "08-09".
        int index = date.indexOf("-");

        return date.substring(index + 1, date.length());
    }

    /**
     * @param endDay 格式为 年-月-日  如2016-08-09
     */
    public static String[] getDaysOfWeekByDay(String endDay) {
        String[] days;
        String[] tmp = endDay.split("-");
        if (tmp == null) {
            days = new String[0];
            return days;
        } else if (tmp.length != 3) {
            days = new String[0];
            return days;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, Integer.parseInt(tmp[0]));
        calendar.set(Calendar.MONTH, Integer.parseInt(tmp[1]) - 1);
        calendar.set(Calendar.DATE, Integer.parseInt(tmp[2]));

        // Steps back six days and then walks forward seven, so the result is the week ending on
        // endDay, oldest first. For 2016-08-09 it gives "2016-8-3" through "2016-8-9", unpadded.
        calendar.add(Calendar.DATE, -6);
        days = new String[7];
        for (int i = 0; i < 7; i++) {
            String day = "";
            day = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get
                    (Calendar
                    .DATE);
            calendar.add(Calendar.DATE, 1);
            days[i] = day;
        }

        return days;

    }

    public static String[] getDaysOfMonthByDay(String date) {
        String[] days;
        String[] tmp = date.split("-");
        if (tmp == null) {
            days = new String[0];
            return days;
        } else if (tmp.length != 3) {
            days = new String[0];
            return days;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, Integer.parseInt(tmp[0]));
        calendar.set(Calendar.MONTH, Integer.parseInt(tmp[1]) - 1);
        calendar.set(Calendar.DATE, Integer.parseInt(tmp[2]));

        // Four zero-padded dates ten days apart, ending on the given date. They are filled from
        // the last slot backwards, so the array is ascending. For 2016-08-09 it gives 2016-07-10,
        // 2016-07-20, 2016-07-30, 2016-08-09.
        days = new String[4];
        for (int i = 3; i >= 0; i--) {
            StringBuilder sb = new StringBuilder();
            sb.append(calendar.get(Calendar.YEAR)).append("-");
            int month = calendar.get(Calendar.MONTH) + 1;
            if (month < 10) {
                sb.append("0");
            }
            sb.append(month).append("-");
            int day = calendar.get(Calendar.DATE);
            if (day < 10) {
                sb.append("0");
            }
            sb.append(day);
            days[i] = sb.toString();
            calendar.add(Calendar.DATE, -10);
        }

        return days;
    }

    public static String[] getDaysOfYearByDay(String date) {
        String[] days;
        String[] tmp = date.split("-");
        if (tmp == null) {
            days = new String[0];
            return days;
        } else if (tmp.length != 3) {
            days = new String[0];
            return days;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, Integer.parseInt(tmp[0]));
        calendar.set(Calendar.MONTH, Integer.parseInt(tmp[1]) - 1);
        calendar.set(Calendar.DATE, Integer.parseInt(tmp[2]));

        // Same layout as the month variant, but with 121-day steps. For 2016-08-09 it gives
        // 2015-08-12, 2015-12-11, 2016-04-10, 2016-08-09.
        days = new String[4];
        for (int i = 3; i >= 0; i--) {
            StringBuilder sb = new StringBuilder();
            sb.append(calendar.get(Calendar.YEAR)).append("-");
            int month = calendar.get(Calendar.MONTH) + 1;
            if (month < 10) {
                sb.append("0");
            }
            sb.append(month).append("-");
            int day = calendar.get(Calendar.DATE);
            if (day < 10) {
                sb.append("0");
            }
            sb.append(day);
            days[i] = sb.toString();
            calendar.add(Calendar.DAY_OF_YEAR, -121);
        }

        return days;

    }

    /**
     * 判断A日期是否大于B日期
     */
    public static int AGreaterThanB(String date_A, String date_B) {
        if (date_A == null || date_B == null) {
            return 0;
        }
        String[] tmp_a = date_A.split("-");
        String[] tmp_b = date_B.split("-");
        if (tmp_a == null || tmp_b == null) {
            return 0;
        }
        if (tmp_a.length != 3 || tmp_b.length != 3) {
            return 0;
        }
        // Parts are compared as numbers, so "2016-8-9" and "2016-08-09" compare equal. Non-numeric
        // parts throw NumberFormatException.
        int tmp_a_year = Integer.parseInt(tmp_a[0]);
        int tmp_a_month = Integer.parseInt(tmp_a[1]);
        int tmp_a_day = Integer.parseInt(tmp_a[2]);
        int tmp_b_year = Integer.parseInt(tmp_b[0]);
        int tmp_b_month = Integer.parseInt(tmp_b[1]);
        int tmp_b_day = Integer.parseInt(tmp_b[2]);

        if (tmp_a_year > tmp_b_year) {
            return 1;
        } else if (tmp_a_year < tmp_b_year) {
            return -1;
        } else {
            if (tmp_a_month > tmp_b_month) {
                return 1;
            } else if (tmp_a_month < tmp_b_month) {
                return -1;
            } else {
                if (tmp_a_day > tmp_b_day) {
                    return 1;
                } else if (tmp_a_day < tmp_b_day) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }

    }

    /**
     * 判断A日期是否大于B日期 相差多少天
     */
    public static int dateAMoreThanDateB(String dateA, String dateB) {
        int day = 0;
        if (dateA == null || dateB == null) {
            return day;
        }
        String[] tmpA = dateA.split("-");
        String[] tmpB = dateB.split("-");
        if (tmpA == null || tmpB == null) {
            return day;
        }
        if (tmpA.length != 3 || tmpB.length != 3) {
            return day;
        }

        // One Calendar is reused for both dates. It keeps the same time of day throughout, so the
        // millisecond difference covers only the date change.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, Integer.parseInt(tmpA[0]));
        calendar.set(Calendar.MONTH, Integer.parseInt(tmpA[1]) - 1);
        calendar.set(Calendar.DATE, Integer.parseInt(tmpA[2]));
        long aTime = calendar.getTimeInMillis();

        calendar.set(Calendar.YEAR, Integer.parseInt(tmpB[0]));
        calendar.set(Calendar.MONTH, Integer.parseInt(tmpB[1]) - 1);
        calendar.set(Calendar.DATE, Integer.parseInt(tmpB[2]));
        long bTime = calendar.getTimeInMillis();

        // Positive when A is later. For example, "2016-08-09" minus "2016-08-01" gives 8, and the
        // reverse gives -8. Integer division truncates toward zero.
        day = (int) ((aTime - bTime) / (1000 * 60 * 60 * 24));

        return day;
    }

    /**
     * @param currentDay 当前的天
     * @param date       比较的日期
     * @return 如果当前的是2016-08-09;date也是2016-08-09 则返回true,否则返回false
     */
    public static boolean dateIsEqual(String currentDay, String date) {
        boolean result = false;
        if (TextUtils.isEmpty(currentDay)) {
            return result;
        }
        if (TextUtils.isEmpty(date)) {
            return result;
        }
        String[] a_tmp = currentDay.split("-");
        String[] b_tmp = date.split("-");
        // Extra parts beyond the third are ignored, because only a length below three is rejected.
        if (a_tmp == null || b_tmp == null || a_tmp.length < 3 || b_tmp.length < 3) {
            return result;
        }
        // Non-numeric parts are caught here and leave the result false.
        try {
            int a_year = Integer.parseInt(a_tmp[0]);
            int a_month = Integer.parseInt(a_tmp[1]);
            int a_day = Integer.parseInt(a_tmp[2]);

            int b_year = Integer.parseInt(b_tmp[0]);
            int b_month = Integer.parseInt(b_tmp[1]);
            int b_day = Integer.parseInt(b_tmp[2]);

            result = (a_year == b_year) && (a_month == b_month) && (a_day == b_day);
        } catch (RuntimeException e) {

        }
        return result;
    }


    /**
     * 将毫秒转为00:00:00 形式
     *
     * @param time 毫秒
     */
    public static String converLongTimeToString(long time) {
        // Each unit is taken from what remains after the larger units. For example, 3,725,000 ms
        // gives 1 h, 2 min and 5 s, shown as "01:02:05". Leftover milliseconds are dropped.
        long hour = (time / (1000 * 60 * 60));
        long minute = (time - hour * (60 * 60 * 1000)) / (1000 * 60);
        long second = ((time - hour * (60 * 60 * 1000) - minute * (60 * 1000)) / 1000);

        String strHour = hour < 10 ? "0" + hour : "" + hour;
        String strMinute = minute < 10 ? "0" + minute : "" + minute;
        String strSecond = second < 10 ? "0" + second : "" + second;

        // Under one hour the result is "00:MM:SS". Hours of 100 or more print all their digits,
        // for example "100:00:00".
        return hour > 0 ? (strHour + ":" + strMinute + ":" + strSecond) : ("00:" + strMinute + ":" +
                strSecond);
    }
}
