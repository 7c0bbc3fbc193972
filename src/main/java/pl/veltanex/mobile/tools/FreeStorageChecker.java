/*
 * Returns the bytes available on the data partition, computed as block size times available blocks
 * with both values held as long.
 */
package pl.veltanex.mobile.tools;

import android.os.Environment;
import android.os.StatFs;

public class FreeStorageChecker {

    public static long getFreeInternaleStorage() {

        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());

        long blockSize = statFs.getBlockSize();
        long freeBlocks = statFs.getAvailableBlocks();

        return blockSize * freeBlocks;
    }


}
