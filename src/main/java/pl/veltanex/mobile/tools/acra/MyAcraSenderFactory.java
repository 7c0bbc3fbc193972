/*
 * Lets ACRA create MyAcraSender instances, passing each one the core configuration that lists
 * which report fields to post.
 */
package pl.veltanex.mobile.tools.acra;

import android.content.Context;

import org.acra.config.CoreConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;

public class MyAcraSenderFactory implements ReportSenderFactory {
    @Override public ReportSender create(Context context, CoreConfiguration config) {
        return new MyAcraSender(config);
    }
    /**
     * Reports the sender as enabled whatever the configuration holds.
     */
    @Override public boolean enabled(CoreConfiguration config) {return true;}
}
