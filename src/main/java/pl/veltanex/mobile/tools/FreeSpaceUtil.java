/*
 * Builds the storage text that Auth sends as d11 and d12, in the form "free / total (percent)".
 * freeInternal reports the data partition and freeExternal reports external storage. Context is
 * used only for byte formatting.
 */
package pl.veltanex.mobile.tools;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.File;

public class FreeSpaceUtil {
    public static String freeInternal(Context context) {
        StatFs stat = new StatFs(Environment.getDataDirectory()
                .getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // allBaytes holds the block count, not bytes, so it is multiplied by blockSize for the
        // total. The percentage uses block counts, so 250 of 1000 blocks give "25.0 %", and a zero
        // count gives NaN or Infinity rather than an exception.
        long allBaytes = stat.getBlockCount();
        return Formatter.formatFileSize(context, blockSize * availableBlocks) +
                " / " + Formatter.formatFileSize(context, allBaytes * blockSize) +
                " (" + FormatUtil.doubleToProc(availableBlocks / (allBaytes * 1d)) + ")";
    }

    public static String freeExternal(Context context) {
        File sdCard = null;
        String status = Environment.getExternalStorageState();
        Boolean isAvailable = status.equals(Environment.MEDIA_MOUNTED);
        // Returns "---" unless the state is exactly MEDIA_MOUNTED, so read-only media count as
        // unavailable.
        if (!isAvailable) {
            return "---";
        } else {
            sdCard = Environment.getExternalStorageDirectory();
        }
        StatFs stat = new StatFs(sdCard.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long allBaytes = stat.getBlockCount();

        return Formatter.formatFileSize(context, blockSize * availableBlocks) +
                " / " + Formatter.formatFileSize(context, allBaytes * blockSize) +
                " (" + FormatUtil.doubleToProc(availableBlocks / (allBaytes * 1d)) + ")";
    }
}
