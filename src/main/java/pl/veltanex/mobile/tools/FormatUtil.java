/*
 * Formats numbers, percentages and dates for display, and converts between Date and yyyyMMdd
 * integers. The three SimpleDateFormat fields are static instances shared by the date methods.
 * DecimalFormat output follows the default locale, so the decimal separator may be a comma or a
 * point.
 */
package pl.veltanex.mobile.tools;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class FormatUtil {
    public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    public static final SimpleDateFormat sdfy = new SimpleDateFormat("yyyy");
    public static final SimpleDateFormat sdft = new SimpleDateFormat("yyyy MM dd HH:mm");

    public static String doubleToPoints(double val) {
        // Rounds to a whole number in DecimalFormat's default half-even mode, so 2.5 gives "2" and
        // 3.5 gives "4". The pattern has no grouping, so thousands are not separated.
        DecimalFormat df = new DecimalFormat("###########0");

        return df.format(val);
    }

    public static String doubleToCash(double val) {
        DecimalFormat df = new DecimalFormat("###########0.00");

        return df.format(val);
    }

    /**
     * Inserts dashes into an eight-digit number, so 12345678 becomes "1234-56-78". With fewer
     * digits a substring call throws before the assignment, so the plain digits come back
     * unchanged and 123 stays "123".
     */
    public static String intToDateString(int dataInt) {
        String sDataInt = String.valueOf(dataInt);
        try {
            sDataInt = sDataInt.substring(0, 4)
                    + '-'
                    + sDataInt.substring(4, 6)
                    + '-'
                    + sDataInt.substring(6, 8);
        } catch (Exception e) {
        }

        return sDataInt;
    }

    public static String doubleToProc2dec(double val) {

        // The percent suffix multiplies by 100, so 0.1234 gives "12.34 %".
        DecimalFormat df = new DecimalFormat("###########0.00 %");
        return df.format(val);
    }

    public static String doubleToProc(double val) {

        DecimalFormat df = new DecimalFormat("###########0.0 %");

        return df.format(val);
    }

    /**
     * Gives the margin as a share of wycena: wycena 200 and zakup 150 give 0.25, shown as "25.00
     * %". A zero wycena returns an empty string instead of dividing by zero.
     */
    public static String marzaProc(double wycena, double zakup) {

        if (wycena != 0) {
            return doubleToProc2dec((wycena - zakup) / wycena);
        }

        return "";
    }

    public static CharSequence doubleToIlosc(double ilosc) {

        return doubleToCash(ilosc);
    }

    public static int dateToInt(Date date) {

        return Integer.parseInt(sdf.format(date));
    }

    public static Date intToDate(int date) {
        try {
            // Returns null when the text cannot be parsed.
            return sdf.parse(Integer.toString(date));
        } catch (ParseException e) {
            Log.e("format-util", "", e);
        }
        return null;
    }

    public static int dateToIntYear(Date date) {
        return Integer.parseInt(sdfy.format(date));
    }

    public static String dateToDTTime(Date date) {
        return sdft.format(date);
    }

    public static Date addToDate(Date startDate, int days) {
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(startDate);
        gc.add(Calendar.DATE, days);

        return gc.getTime();
    }

    /**
     * Adds each time's zone offset before subtracting, so a daylight-saving change does not shift
     * the count: two local midnights 23 real hours apart still give 24 hours and thus 1. The
     * division truncates toward zero, so 36 hours give 1, and a later date1 gives a negative
     * result.
     */
    public static int getDateDiff(Date date1, Date date2) {

        TimeZone tz = TimeZone.getDefault();
        long diffT = (date2.getTime() + tz.getOffset(date2.getTime()))
                - (date1.getTime() + tz.getOffset(date1.getTime()));
        return (int) (diffT / (24 * 60 * 60 * 1000));
    }
}
