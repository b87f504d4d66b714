/*
 * Reports the size and free space of the data partition and of primary external storage, both as
 * raw byte counts and as display strings, and lists candidate storage root paths. Each size query
 * builds a StatFs for a path and multiplies a block count by the block size. The text variants
 * then format that product, either through formatBytesWithUnit or with an inline DecimalFormat.
 * getStorageVolumePaths merges environment variables, the app's external files directories and a
 * probe for USB mounts into one list, with getExternalStorageRoots, isReadableDirectory and
 * findUsbStorage as helpers. No state is shared apart from constants.
 */
package com.dallavan.screenrecorder.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class StorageUtils {
    /**
     * Binary multiples that formatBytes uses as unit thresholds and divisors; formatBytesWithUnit
     * uses only KILOBYTE.
     */
    public static final long GIGABYTE = 1073741824L;// 1024 ∗ 1024 ∗ 1024
    public static final long MEGABYTE = 1048576L;  // 1024 ∗ 1024
    public static final int KILOBYTE = 1024;

    private final static String TAG = "l";
    private static final Pattern SLASH_PATTERN = Pattern.compile("/");

    /**
     * True only for MEDIA_MOUNTED, which means read and write access. A read-only mount gives
     * false, so the external queries below fall back to their default results.
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Free bytes on the data partition, computed as the blocks available to the app times the
     * block size and rendered by formatBytesWithUnit.
     */
    public static String getDataFreeSpaceText() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                ? stat.getBlockSizeLong()
                : 0;
        long availableBlocks = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                ? stat.getAvailableBlocksLong()
                : 0;
        return formatBytesWithUnit(availableBlocks * blockSize);

    }

    /**
     * Works like getDataFreeSpaceText but uses the total block count, so it reports partition
     * capacity rather than free room.
     */
    public static String getDataTotalSpaceText() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                ? stat.getBlockSizeLong()
                : 0;
        long totalBlocks = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                ? stat.getBlockCountLong()
                : 0;
        return formatBytesWithUnit(totalBlocks * blockSize);
    }

    /**
     * Divides by 1024 at most twice with integer division, so fractions are dropped and no unit
     * goes past MB. For example, 5,368,709,120 bytes becomes 5,242,880 KB and then 5,120 MB,
     * giving "5,120MB", while 1,536 bytes gives "1KB". Values under 1,024 come back as a bare
     * number with no unit.
     */
    public static String formatBytesWithUnit(long sizeInBytes) {
        String unit = null;
        long size = sizeInBytes;
        if (size >= KILOBYTE) {
            unit = "KB";
            size = size / KILOBYTE;

            if (size >= KILOBYTE) {
                unit = "MB";
                size = size / KILOBYTE;
            }

        }
        StringBuilder result = new StringBuilder(Long.toString(size));
        // Inserts a comma every three digits counting from the right. For "5242880" (length 7) it
        // inserts at 4 and then at 1, giving "5,242,880". The loop stops before index 0, so the
        // string never starts with a comma.
        for (int i = result.length() - 3; i > 0; i -= 3) {
            result.insert(i, ',');
        }
        if (unit != null) {
            result.append(unit);
        }

        return result.toString();
    }


    /**
     * Formats external free space with at most one decimal and a space before the unit. It returns
     * "error" both when storage is not mounted and when any step throws, because the catch falls
     * through to the same return.
     */
    public static String getExternalFreeSpaceText() {
        try {
            if (isExternalStorageMounted()) {
                //获取sdcard的路径：外置和内置
                File sdcardDir = Environment.getExternalStorageDirectory();
                StatFs sf = new StatFs(sdcardDir.getPath());


                long blockSize = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                        ? sf.getBlockSizeLong()
                        : 0;

                long availableBlocks = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                        ? sf.getAvailableBlocksLong()
                        : 0;

                // The index into this array comes from the log below, so the largest unit shown is
                // TB.
                String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
                //获取可用空间大小
                double space = availableBlocks * blockSize;
                // The unit index is floor(log1024(space)), e.g. 3,221,225,472 bytes gives
                // i = 3 and the text reads "3 GB". When space
                // is 0 it has no log, so the index is 0 and the text reads "0 B".
                int i = space > 0 ? (int) (Math.log10(space) / Math.log10(1024)) : 0;
                return new DecimalFormat("#,##0.#")
                        .format(space / Math.pow(1024, i)) + " " + units[i];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "error";
    }

    /**
     * Works like getExternalFreeSpaceText but for total capacity, for example 64,424,509,440 bytes
     * gives i = 3 and "60 GB". It has no try block, so a StatFs failure propagates to the caller.
     */
    public static String getExternalTotalSpaceText() {
        if (isExternalStorageMounted()) {
            //获取sdcard的路径：外置和内置
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());

            long blockSize = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                    ? sf.getBlockSizeLong()
                    : 0;
            long totalBlocks = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                    ? sf.getBlockCountLong()
                    : 0;

            String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
            //获取总空间大小
            double space = totalBlocks * blockSize;
            int i = (int) (Math.log10(space) / Math.log10(1024));
            return new DecimalFormat("#,##0.#")
                    .format(space / Math.pow(1024, i)) + " " + units[i];
        }
        return "error";
    }

    /**
     * Raw external capacity in bytes, boxed as a Long, or 0 when storage is not mounted.
     */
    public static Long getExternalTotalSpace() {
        if (isExternalStorageMounted()) {
            //获取sdcard的路径：外置和内置
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());

            long blockSize = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                    ? sf.getBlockSizeLong()
                    : 0;
            long totalBlocks = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                    ? sf.getBlockCountLong()
                    : 0;

            //获取总空间大小
            return totalBlocks * blockSize;
        }
        return 0L;
    }


    /**
     * Percentage of external blocks still available, truncated by integer division; for example,
     * 25 available out of 200 total gives 12. Multiplying by 100 before dividing keeps the
     * precision. Any exception, such as an ArithmeticException when totalBlocks is 0, is caught
     * and yields 0.
     */
    public static int getExternalFreeSpacePercent() {
        try {
            if (isExternalStorageMounted()) {
                //获取sdcard的路径：外置和内置
                File sdcardDir = Environment.getExternalStorageDirectory();
                StatFs sf = new StatFs(sdcardDir.getPath());


                long blockSize = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                        ? sf.getBlockSizeLong()
                        : 0;
                long totalBlocks = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                        ? sf.getBlockCountLong()
                        : 0;

                long availableBlocks = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                        ? sf.getAvailableBlocksLong()
                        : 0;

                //可用空间百分比
                return (int) (availableBlocks * 100 / totalBlocks);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return 1;
    }


    /**
     * Recursive sum of file lengths. A missing path counts as 0 and a plain file as its own
     * length. listFiles() returns null for an unreadable directory, which counts as 0.
     */
    public static long getFolderSize(File file) {
        long size = 0;
        if (!file.exists()) return 0;
        if (!file.isDirectory()) return file.length();
        File[] files = file.listFiles();
        if (files == null) return 0;
        for (File f : files) {
            size += getFolderSize(f);
        }
        return size;
    }

    /**
     * Capacity in bytes of the file system that holds path. Any exception, such as StatFs
     * rejecting an invalid path, makes it return 0.
     */
    public static long getTotalSpace(String path) {
        try {
            StatFs stat = new StatFs(path);
            long blockSize;
            long totalBlocks;

            // The int getters are widened in the multiplication because totalBlocks is long,
            // so the product cannot overflow int.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = stat.getBlockSizeLong();
                totalBlocks = stat.getBlockCountLong();
            } else {
                blockSize = stat.getBlockSize();
                totalBlocks = stat.getBlockCount();
            }

            return totalBlocks * blockSize;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Bytes available to the app on the file system that holds path, with the same API split as
     * getTotalSpace and the same 0 on any exception.
     */
    public static long getAvailableSpace(String path) {
        try {
            StatFs stat = new StatFs(path);
            long blockSize;
            long availableBlocks;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = stat.getBlockSizeLong();
                availableBlocks = stat.getAvailableBlocksLong();
            } else {
                blockSize = stat.getBlockSize();
                availableBlocks = stat.getAvailableBlocks();
            }

            return availableBlocks * blockSize;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Thresholds use binary units, e.g. 1,610,612,736 gives "1.50GB" and 524,288 gives "512.00KB".
     * Zero and negatives give "0". String.format
     * uses the default locale, so the decimal separator can vary.
     */
    public static String formatBytes(long bytes) {
        if (bytes <= 0)
            return "0";

        if (bytes / GIGABYTE >= 1)// GB
            return String.format("%.2fGB", (double) bytes / GIGABYTE);

        double megabytes = (double) bytes / MEGABYTE;
        Log.e("GB", "gbvalue=" + megabytes);

        // Below one MB the KB branch divides by KILOBYTE, so values under a kilobyte show as
        // fractions; for example, 512 bytes gives "0.50KB".
        if (megabytes >= 1) {
            return String.format("%.2fMB", megabytes);
        } else
            return String.format("%.2fKB", (double) bytes / KILOBYTE);
    }

    /**
     * Computes the same product as getTotalSpace but has no catch, so an invalid path throws to
     * the caller instead of returning 0. The older getters return int, so each is cast to long
     * before multiplying to avoid int overflow.
     */
    public static long getTotalSpaceOrThrow(String path) {
        StatFs stats = new StatFs(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return stats.getBlockSizeLong() * stats.getBlockCountLong();
        } else {
            return ((long) stats.getBlockSize()) * ((long) stats.getBlockCount());
        }
    }

    /**
     * Used bytes are total minus available. Available counts only the blocks apps can use, so
     * blocks the file system reserves are counted as used. Exceptions from StatFs are not caught.
     */
    public static long getUsedSpace(String path) {
        StatFs stats = new StatFs(path);
        long availSpace;
        long totalSpace;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availSpace = stats.getBlockSizeLong() * stats.getAvailableBlocksLong();
            totalSpace = stats.getBlockSizeLong() * stats.getBlockCountLong();
        } else {
            availSpace = ((long) stats.getBlockSize()) * ((long) stats.getAvailableBlocks());
            totalSpace = ((long) stats.getBlockSize()) * ((long) stats.getBlockCount());
        }
        return totalSpace - availSpace;
    }

    /**
     * 获取全部路径
     */
    public static synchronized ArrayList<String> getStorageVolumePaths(Context context) {
        // Builds the list in stages: a primary path from environment variables, any
        // SECONDARY_STORAGE entries, then on KitKat and later the volume roots visible to the app,
        // then one USB mount. The later stages skip paths that are already listed. The method is
        // synchronized on the class, so concurrent callers build their lists one at a time.
        ArrayList<String> arrayList = new ArrayList<String>();
        String externalStorage = System.getenv("EXTERNAL_STORAGE");
        String secondaryStorage = System.getenv("SECONDARY_STORAGE");
        String externalSdcardRootPath = System.getenv("EMULATED_STORAGE_TARGET");
        // When EMULATED_STORAGE_TARGET is unset, the primary path is EXTERNAL_STORAGE, or the
        // fixed "/storage/sdcard0" when that is unset too.
        if (TextUtils.isEmpty(externalSdcardRootPath)) {
            if (TextUtils.isEmpty(externalStorage)) {
                arrayList.add("/storage/sdcard0");
            } else {
                arrayList.add(externalStorage);
            }
        } else {
            //获取'0', '1', '2' ...
            String userId = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                // The last path segment is taken as the user id only if it parses as an integer.
                // For example, "/storage/emulated/0" gives "0", so the entry becomes the emulated
                // root plus "/0". A segment that is not numeric leaves the bare root.
                String[] folders = SLASH_PATTERN.split(path);
                String lastFolder = folders[folders.length - 1];
                boolean isDigit = false;

                try {
                    Integer.valueOf(lastFolder);
                    isDigit = true;
                } catch (NumberFormatException ignored) {
                }

                userId = isDigit ? lastFolder : "";
            }

            if (TextUtils.isEmpty(userId)) {
                arrayList.add(externalSdcardRootPath);
            } else {
                arrayList.add(externalSdcardRootPath + File.separator + userId);
            }
        }
        if (!TextUtils.isEmpty(secondaryStorage)) {
            // SECONDARY_STORAGE may hold several paths joined by File.pathSeparator, and each is
            // added as its own entry without a duplicate check.
            Collections.addAll(arrayList, secondaryStorage.split(File.pathSeparator));
        }
        // android 6以上判断sd卡动态读写权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasWriteStoragePermission(context)) {
                arrayList.clear();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String[] roots = getExternalStorageRoots(context);
            for (String str : roots) {
                File root = new File(str);
                // A root is added only if it is a readable directory and not already listed;
                // contains compares exact strings.
                if (!arrayList.contains(str) && isReadableDirectory(root)) {
                    arrayList.add(str);
                }
            }
        }

        // 查找额外的USB存储设备
        File usbStorage = findUsbStorage();
        // At most one USB path is added, because findUsbStorage returns the first match or null.
        if (usbStorage != null && !arrayList.contains(usbStorage.getPath())) {
            arrayList.add(usbStorage.getPath());
        }

        return arrayList;
    }

    /**
     * 判断文件是否可读并且是一个目录
     */
    public static boolean isReadableDirectory(File dir) {
        return dir.canRead() && dir.isDirectory();
    }

    /**
     * 查找USB存储设备
     */
    private static File findUsbStorage() {
        File usbStorage = null;
        File storageDir = new File("/storage");
        try {
            // The first child of /storage whose name contains "usb" in any letter case and that
            // can be executed (entered) wins. If /storage cannot be listed, listFiles returns
            // null, and the resulting NullPointerException is swallowed so the search moves on to
            // the fixed paths.
            for (File dir : storageDir.listFiles()) {
                if (dir.exists() && dir.getName().toLowerCase().contains("usb") && dir.canExecute()) {
                    usbStorage = dir;
                    break;
                }
            }
        } catch (Exception e) {
        }
        // The fixed paths are checked only while nothing has been found, so the /storage scan
        // comes first, then usbStorage, then usb_storage.
        if (usbStorage == null) {
            // 检查常见的USB存储路径
            File usbStorage1 = new File("/mnt/sdcard/usbStorage");
            if (usbStorage1.exists() && usbStorage1.canExecute()) {
                usbStorage = usbStorage1;
            }
        }
        if (usbStorage == null) {
            File usbStorage2 = new File("/mnt/sdcard/usb_storage");
            if (usbStorage2.exists() && usbStorage2.canExecute()) {
                usbStorage = usbStorage2;
            }
        }
        return usbStorage;
    }

    /**
     * android6以上判断sd卡动态读写权限
     */
    private static boolean hasWriteStoragePermission(Context context) {
        // Returns true only when the runtime check reports PERMISSION_GRANTED.
        int sdCardPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return sdCardPermission == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String[] getExternalStorageRoots(Context context) {
        List<String> paths = new ArrayList<>();
        // getExternalFilesDirs returns one app-specific directory per shared storage volume and
        // null for a volume that is unavailable, so null entries are skipped.
        for (File file : context.getExternalFilesDirs("external")) {
            if (file != null) {
                // Cutting at the last "/Android/data" yields the volume root; for example,
                // "/storage/emulated/0/Android/data/<package>/files/external" becomes
                // "/storage/emulated/0". Entries without that segment are ignored.
                int index = file.getAbsolutePath().lastIndexOf("/Android/data");
                if (index >= 0) {
                    String path = file.getAbsolutePath().substring(0, index);
                    try {
                        // The canonical path follows symbolic links, so a volume reached through
                        // different links becomes one string for the caller's contains check.
                        path = new File(path).getCanonicalPath();
                    } catch (IOException e) {
                        // 无法解析符号链接时保留原路径
                    }
                    paths.add(path);
                }
            }
        }

        // 如果列表为空，使用默认路径
        if (paths.isEmpty()) {
            paths.add("/storage/sdcard1");
        }
        return paths.toArray(new String[0]);
    }

    public static void scanStorageVolumes(Context context, boolean isTouch) {
        if (isTouch) {
            ArrayList<String> storageVolumePaths = getStorageVolumePaths(context);
            for (int i = 0; i < storageVolumePaths.size(); i++) {

            }
        }


    }
}
