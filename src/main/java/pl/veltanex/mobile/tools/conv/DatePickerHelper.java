/*
 * Converts between DatePicker values, Date objects and int yyyyMMdd dates, and counts or adds
 * days. Calendars start at the current moment and only their date fields get set, so any Date
 * built from a picker carries the current time of day.
 */
package pl.veltanex.mobile.tools.conv;

import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class DatePickerHelper {
	public static int datepickerToIntDate(DatePicker d) {
		// DatePicker months are zero-based like Calendar.MONTH, so they pass through unchanged.
		GregorianCalendar gc = new GregorianCalendar();
		gc.set(GregorianCalendar.YEAR,d.getYear());
		gc.set(GregorianCalendar.MONTH,d.getMonth());
		gc.set(GregorianCalendar.DAY_OF_MONTH,d.getDayOfMonth());
		// Formats as yyyyMMdd and parses that text, giving an eight-digit int for four-digit
		// years.
		return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(gc.getTime()));
	}
	
	public static int dateToIntDate(Date d) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(d);
		return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(gc.getTime()));
	}
	
	public static Date datepickerToDate(DatePicker d) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.set(GregorianCalendar.YEAR,d.getYear());
		gc.set(GregorianCalendar.MONTH,d.getMonth());
		gc.set(GregorianCalendar.DAY_OF_MONTH,d.getDayOfMonth());
		return gc.getTime();
	}
	/**
	 * The parse is lenient by default, so an out-of-range month or day rolls over instead of
	 * failing. Any exception leaves the picker untouched.
	 */
	public static void setIntDate(DatePicker picker,int yyyymmdd,DatePicker.OnDateChangedListener listener) {
		try {
			Date d = new SimpleDateFormat("yyyyMMdd").parse(Integer.toString(yyyymmdd));
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(d);
			picker.init(gc.get(GregorianCalendar.YEAR),gc.get(GregorianCalendar.MONTH),gc.get(GregorianCalendar.DAY_OF_MONTH),listener);
		}catch(Exception e) {}
	}
	
	/**
	 * Steps the start one day at a time toward the end and counts the steps, so the time spent
	 * grows with the span. The result is positive when start is earlier and negative when later. A
	 * part day counts as a whole one: from 10:00 to 09:00 the next day gives 1. A null endDate
	 * means now.
	 */
	public static int daysBetween(Date startDate, Date endDate) {
        GregorianCalendar sd = new GregorianCalendar();
        sd.setTimeInMillis(startDate.getTime());
        GregorianCalendar ed = new GregorianCalendar(); 
        if(endDate!=null) ed.setTimeInMillis(endDate.getTime());
        int daysBetween = 0;
        if (sd.before(ed)) {
        	while (sd.before(ed)) {
                sd.add(GregorianCalendar.DAY_OF_MONTH, 1);
                daysBetween++;
            }
        	return daysBetween;
        } else {
            while (sd.after(ed)) {
                    sd.add(GregorianCalendar.DAY_OF_MONTH, -1);
                    daysBetween--;
            }
        }
        return daysBetween;
    }

	/**
	 * A plain calendar add with no weekend or holiday skipping, unlike DateFormat.addDaysToDate.
	 */
	public static Date addDaysToDate(Date date,int days) {
		GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.add(GregorianCalendar.DAY_OF_MONTH, days);
        	return cal.getTime();
    }
}
