/*
 * Converts dates between int yyyyMMdd values, dashed or dotted strings and Date objects, and adds
 * days while skipping weekends and a fixed holiday table. dateToString shares one SimpleDateFormat
 * whose pattern changes per call, so each format happens under a lock on it. isHoliday relies on
 * dateToString's yyyyMMdd output.
 */
package pl.veltanex.mobile.tools.conv;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateFormat {
    static private String dashDatePattern = "yyyy-MM-dd";
    static private String dbDatePattern = "yyyyMMdd";
    /**
     * Shared by both dateToString patterns; applying the pattern and formatting must happen in one
     * synchronized block, or another thread could swap the pattern in between.
     */
    static private SimpleDateFormat sdf = new SimpleDateFormat();
    /**
     * Built with the default locale, so the month abbreviation follows the device language.
     */
    private static final SimpleDateFormat shortDayFormat = new SimpleDateFormat("dd MMM");

    //TODO Holidays should be provided dynamically
	private static String [] hd = {"0101","0106","0501","0503","0815","1101","1111","1225","1226","160328","170417","180402","150604","160526","170615","180531"};
    /**
     * Pure substring slicing with no validation: 12345678 becomes "1234-56-78". Values with any
     * other digit count, such as 0, come back as plain digits.
     */
    public static String formatToDate(int aDate){
		String dbDate = String.valueOf(aDate);
		if (dbDate.length() == 8 )
			try {
				dbDate = dbDate.substring(0,4) + "-" + dbDate.substring(4,6) +"-" + dbDate.substring(6,8); 
			}
			catch(Exception e) {
			}
		return dbDate;
	}
    /**
     * Same slicing in day-month-year order: 12345678 becomes "78.56.1234". Other lengths come back
     * unchanged.
     */
    public static String formatToDate2(int aDate){
		String dbDate = String.valueOf(aDate);
		if (dbDate.length() == 8 )
			try {
				dbDate = dbDate.substring(6,8) + "." + dbDate.substring(4,6) +"." + dbDate.substring(0,4); 
			}
			catch(Exception e) {
			}
		return dbDate;
	}

    /**
     * stamp is epoch milliseconds, formatted in the default time zone.
     */
    public static String stampToShortDay(long stamp) {
        Date date = new Date(stamp);
        return shortDayFormat.format(date);
    }



	/**
	 * After adding days, a Saturday, Sunday or holiday result is pushed forward one day and
	 * checked again by recursion. So a Friday plus one lands on Monday, or later if Monday is a
	 * holiday. A negative days value still moves forward off a non-working day.
	 */
	public static Date addDaysToDate(Date date,int days, boolean checkHoliday) {
		GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.add(GregorianCalendar.DAY_OF_MONTH, days);
        if (checkHoliday && (cal.get(GregorianCalendar.DAY_OF_WEEK) == GregorianCalendar.SATURDAY ||
        		cal.get(GregorianCalendar.DAY_OF_WEEK) == GregorianCalendar.SUNDAY || isHoliday(cal.getTime())
        		))
        	return addDaysToDate(cal.getTime(),1, checkHoliday);
        else
        	return cal.getTime();
    }
	/**
	 * A date is a holiday when its yyyyMMdd text ends with a table entry. A four-character entry
	 * therefore matches that month and day in every year, while a six-character entry also has to
	 * match the last two year digits.
	 */
	public static boolean isHoliday(Date d) {
		String date = dateToString(true, d);
		for(String td:hd) {
			if (date.endsWith(td))
				return true;
		}
		return false;
	}

    public static String dateToString(boolean dbFormat,Date date) {
        return dateToString(dbFormat,date,"0");
    }
    /**
     * A null date returns nullStr; the two-argument overload uses "0" for it.
     */
    public static String dateToString(boolean dbFormat,Date date,String nullStr) {
        if(date == null)
        {
            return nullStr;
        }

        if (dbFormat) {
	        synchronized(sdf) {
	        	sdf.applyPattern(dbDatePattern);
	        	return sdf.format(date);
	        }
        }else {
        	synchronized(sdf) {
            	sdf.applyPattern(dashDatePattern);
            	return sdf.format(date);
            }
        }
    }
}
