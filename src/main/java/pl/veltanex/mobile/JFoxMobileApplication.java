/*
 * Sets up crash reporting before any activity starts: the annotation picks the fields of each
 * report, sends reports through MyAcraSenderFactory and still passes crashes to Android's default
 * handling.
 */
package pl.veltanex.mobile;

import android.app.Application;
import android.util.Log;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.AcraCore;

import pl.veltanex.mobile.tools.acra.MyAcraSenderFactory;

@AcraCore(alsoReportToAndroidFramework = true,
		reportContent = {
				ReportField.REPORT_ID,
				ReportField.APP_VERSION_CODE,
				ReportField.APP_VERSION_NAME,
				ReportField.ANDROID_VERSION,
				ReportField.PHONE_MODEL,
				ReportField.BRAND,
				ReportField.PRODUCT,
				ReportField.USER_CRASH_DATE,
				ReportField.PACKAGE_NAME,
				ReportField.STACK_TRACE },
		reportSenderFactoryClasses = { MyAcraSenderFactory.class }
)

public class JFoxMobileApplication extends Application {
	@Override
	public void onCreate() {
		try {
			// A failure in init or setTheme is only logged, so the app starts without crash
			// reporting rather than failing.
			ACRA.init(this);
			setTheme(R.style.AppTheme);
		} catch (Exception e) {
			Log.e("START", "onCreate()", e);
		}

		super.onCreate();
	}
}
