/*
 * Helpers that turn numbers and dates into display text and probe how the device stores colours.
 * The two colour probes share one lazily created 2x2 image, its Graphics and a four-entry pixel
 * buffer. Date formatting reads the locale name from the Client singleton and works through one
 * shared Calendar, choosing either a 12-hour US style or a 24-hour style.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.zalvedex.client.Client;

public final class DisplayUtils {

    /**
     * Created on first use by either colour probe, and both probes check it before touching
     * probePixels.
     */
    private static Image probeImage = null;

    private static Graphics probeGraphics = null;

    private static int[] probePixels = null;

    private static final Calendar calendar = Calendar.getInstance();


    /**
     * Draws with colour i on the probe image and reads pixel (0,0) back, returning the colour as
     * the display actually stores it.
     */
    public static int pixelColor(int i) {
        if (probeImage == null) {
            probeGraphics = (probeImage = Image.createImage(2, 2)).getGraphics();
            probePixels = new int[4];
        }

        probeGraphics.setColor(i);
        probeGraphics.drawLine(0, 0, 1, 1);
        probeImage.getRGB(probePixels, 0, 2, 0, 0, 2, 2);
        return probePixels[0];
    }

    //作用是返回一个带有透明通道的颜色
    public static int argbPixel(int i) {
        if (probeImage == null) {
            probeGraphics = (probeImage = Image.createImage(2, 2)).getGraphics();
            probePixels = new int[4];
        }

        // Only the first of the four pixels is set. createRGBImage with alpha processing on then
        // reports how that ARGB value is kept.
        probePixels[0] = i;
        Image image = Image.createRGBImage(probePixels, 2, 2, true);
        image.getRGB(probePixels, 0, 2, 0, 0, 2, 2);
        return probePixels[0];
    }

    //格式化出时间
    public static String formatDuration(int i) {
        // 将总秒数转换成天、小时、分钟和秒
        int days = i / 86400;
        i %= 86400;
        int hours = i / 3600;
        i %= 3600;
        int minutes = i / 60;
        int seconds = i % 60;


        // 创建一个StringBuffer对象
        StringBuffer buffer = new StringBuffer(32);

        // 根据条件将天、小时、分钟和秒添加到buffer中
        if (days > 0) {
            buffer.append(days);
            buffer.append("d");
        }

        if (hours > 0) {
            if (buffer.length() > 0) {
                buffer.append(" ");
            }
            buffer.append(hours);
            buffer.append("h");
        }

        if (minutes > 0) {
            if (buffer.length() > 0) {
                buffer.append(" ");
            }
            buffer.append(minutes);
            buffer.append("m");
        }

        // Seconds are shown only when there are no days or hours, or when they are zero. For
        // example, 3725 gives "1h 2m 5s", 90061 gives "1d 1h 1m", and 0 gives "0s".
        if (seconds > 0 && days == 0 && hours == 0 || seconds == 0) {
            if (buffer.length() > 0) {
                buffer.append(" ");
            }
            buffer.append(seconds);
            buffer.append("s");
        }

        // 将buffer中的内容转换为字符串并返回
        return buffer.toString();
    }

    public static String formatVersion(int i) {
        int j = i / 1000;
        i %= 1000;
        int k = i / 100;
        i %= 100;
        //把千分之一为单位的整数格式化成两位小数
        StringBuffer stringBuffer=new StringBuffer(24);
        // Tenths come from k and hundredths from i / 10, and the last digit is dropped: 1234 gives
        // "1.23".
        stringBuffer.append(j).append('.').append(k+""+(i/10));
        return stringBuffer.toString();
    }

    public static String formatTime(Date time) {
        return formatDateTime(time, false);
    }

    /**
     * When timeOnly is false, the date is appended only if dateTime falls on a different calendar
     * day from now. The hour is read later from the shared calendar.
     */
    public static String formatDateTime(Date dateTime, boolean timeOnly) {
        String locale = Client.getInstance().getLocaleName();

        int day = 0, month = 0, year = 0;
        int minute;
        boolean showDate;

        if (timeOnly) {
            DisplayUtils.calendar.setTime(dateTime);
            minute = DisplayUtils.calendar.get(Calendar.MINUTE);
            showDate = false;
        } else {
            // 获取当前日期
            DisplayUtils.calendar.setTime(new Date());
            int currentDay = DisplayUtils.calendar.get(Calendar.DATE);
            int currentMonth = DisplayUtils.calendar.get(Calendar.MONTH) + 1; // 月份从0开始计数
            int currentYear = DisplayUtils.calendar.get(Calendar.YEAR);
            // This must come after today's fields are read, because the same Calendar is reused
            // and the hour reads below depend on it now holding dateTime.
            DisplayUtils.calendar.setTime(dateTime);
            day = calendar.get(Calendar.DATE); // 获取日期
            month = calendar.get(Calendar.MONTH) + 1; // 月份从0开始计数
            year = calendar.get(Calendar.YEAR);
            minute = calendar.get(Calendar.MINUTE);
            // 不是今天时才显示日期
            showDate = currentDay != day || currentMonth != month || currentYear != year;
        }

        StringBuffer buffer = new StringBuffer();
        // A locale name containing "us" selects h:mm AM/PM with month/day/year; any other selects
        // 24-hour HH:mm with day.month.year.
        if (locale.indexOf("us") >= 0) {
            int hour12 = DisplayUtils.calendar.get(Calendar.HOUR);
            // Calendar.HOUR runs from 0 to 11, so midnight and noon display as 12.
            if (hour12 == 0) {
                hour12 = 12;
            }
            int amPm = DisplayUtils.calendar.get(Calendar.AM_PM);
            buffer.append(hour12);
            buffer.append(":");
            buffer.append(padTwo(minute));
            buffer.append(amPm == Calendar.AM ? " AM" : " PM");
            if (showDate) {
                buffer.append(" ");
                buffer.append(padTwo(month));
                buffer.append("/");
                buffer.append(padTwo(day));
                buffer.append("/");
                buffer.append(year);
            }
        } else {
            buffer.append(padTwo(DisplayUtils.calendar.get(Calendar.HOUR_OF_DAY)));
            buffer.append(":");
            buffer.append(padTwo(minute));
            if (showDate) {
                buffer.append(" ");
                buffer.append(padTwo(day));
                buffer.append(".");
                buffer.append(padTwo(month));
                buffer.append(".");
                buffer.append(year);
            }
        }
        return buffer.toString();
    }

    private static String padTwo(int number) {
        String numberString = Integer.toString(number);
        // Only numbers below 10 get a leading zero: 7 becomes "07", while 12 stays "12".
        if (number < 10) {
            return "0" + numberString;
        }
        return numberString;
    }

    public final static String formatSigned(double value, boolean bool) {
        if (!bool) {
            return MathUtil.formatDouble(value, 2);
        }
        // With bool set, positive values gain a "+", and zero or negative values keep the text
        // from MathUtil unchanged.
        String prefix = (value <= 0.0) ? "" : "+";
        return prefix + MathUtil.formatDouble(value, 2);
    }
}
