/*
 * Reads memory and restarts background apps for the widget. Free memory comes from ActivityManager
 * and total memory from the MemTotal line of /proc/meminfo, both in bytes. formatSize turns these
 * values into display text. killRunningTask takes the apps that have a launcher activity and
 * restarts each one whose package appears in a '|'-delimited string of non-foreground running
 * packages. Packages on a fixed ignore list are skipped.
 */
package mobi.rennovik.taskwidget;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

public class TaskManager {

	/**
	 * Every name is wrapped in '|', so a contains check on "|name|" matches whole package names
	 * only, never a prefix.
	 */
	private final static String DefaultIgnoreList = "|com.android.providers.im|com.android.htcdialer|com.android.alarmclock|com.nuance.android.vsuite.vsuiteapp|com.spritemobile.backup.semc2|";

	public static long getAvailableMemory(Context ctx) {
		ActivityManager am = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}
	
	/**
	 * Parses the first run of digits in the given base, then scales the result if "kb" or "mb"
	 * appears anywhere. Only lowercase units are seen. For example, "memtotal: 1024000 kb" gives
	 * 1048576000. Null or digit-free input gives 0.
	 */
	static long getLongFromString(String readString, int base) {
		long result;
		long tmp = 0;
		int len = 0;
		if (null == readString)
			return 0;

		len = readString.length();

		int i = 0;
		for (; i < len; i++) {
			if ((readString.charAt(i) >= '0') && (readString.charAt(i) <= '9')) {
				break;
			}
		}

		for (; i < len; i++) {
			if ((readString.charAt(i) < '0') || (readString.charAt(i) > '9')) {
				break;
			}

			tmp = tmp * base + readString.charAt(i) - '0';
		}

		result = tmp;
		if (readString.contains("kb")) {
			result = tmp * 1024;
		} else if (readString.contains("mb")) {
			result = tmp * 1024 * 1024;
		}

		return result;
	}

	/**
	 * The line is lowercased so that getLongFromString sees the "kb" unit. For example, "MemTotal:
	 * 2048 kB" gives 2097152. The method returns 0 if the file cannot be read or has no MemTotal
	 * line.
	 */
	public static long getTotalMemory() {

		FileReader fileReader = null;
		BufferedReader bufReader = null;
		long totalMemory = 0;
		try {
			fileReader = new FileReader("/proc/meminfo");
			bufReader = new BufferedReader(fileReader, 8192);

			while (true) {
				String line = bufReader.readLine();

				if (line == null) {
					break;
				}

				if (line.toLowerCase().contains("memtotal")) {
					totalMemory = getLongFromString(line.toLowerCase(), 10);
					break;
				}
			}
			bufReader.close();
		} catch (IOException e) {
		}

		return totalMemory;
	}

	/**
	 * Only whole entries match. For example, com.android.alarmclock is ignored, but
	 * com.android.alarm is not.
	 */
	public static boolean isDefaultIgnoreTask(String pkgName) {
		return DefaultIgnoreList.contains("|" + pkgName + "|");
	}

	/**
	 * This is the same restart call that killRunningTask uses, but for one package and without the
	 * ignore check.
	 */
	public static void killTask(Context ctx, String pkgName) {
		ActivityManager am = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		am.restartPackage(pkgName);
	}

	/**
	 * This builds a string such as "|a|b|" from every non-foreground process, leaving out null and
	 * ignored names. A package shared by several processes may repeat, which does not affect the
	 * contains checks. An empty process list gives "", so no app then counts as running.
	 */
	static String getRunningTaskString(Context ctx) {
		ActivityManager am = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> procList = am
				.getRunningAppProcesses();

		if (procList == null || procList.size() == 0) {
			return "";
		}

		StringBuilder runningListBuilder = new StringBuilder();
		runningListBuilder.append("|");

		for (ActivityManager.RunningAppProcessInfo appProcInfo : procList) {

			// Foreground processes never enter the list and are never restarted.
			if (appProcInfo == null || appProcInfo.pkgList == null
					|| appProcInfo.importance
							== ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				continue;
			}

			int size = appProcInfo.pkgList.length;

			for (int i = 0; i < size; i++) {

				if (appProcInfo.pkgList[i] == null
						|| isDefaultIgnoreTask(appProcInfo.pkgList[i])) {
					continue;
				}

				runningListBuilder.append(appProcInfo.pkgList[i]);
				runningListBuilder.append("|");
			}

		}

		return runningListBuilder.toString();
	}

	/**
	 * Only packages with a launcher activity are considered, so running packages without one are
	 * left alone. A package with several launcher activities is restarted once per activity.
	 */
	public static void killRunningTask(Context ctx) {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityManager am = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ResolveInfo> list = ctx.getPackageManager().queryIntentActivities(
				mainIntent, 0);
		String runningApp = getRunningTaskString(ctx);
		for (ResolveInfo ri : list) {
			boolean isRunning = runningApp.contains("|"
					+ ri.activityInfo.packageName + "|");
			if (isRunning) {
				if (isDefaultIgnoreTask(ri.activityInfo.packageName)) {

				} else {
					am.restartPackage(ri.activityInfo.packageName);
				}
			}
		}
	}
	
	/**
	 * This rounds half down at the given scale. For example, with scale 0, 2.5 gives "2" and 2.6
	 * gives "3".
	 */
	public static String formatDecimal(double num, int scale) {
		BigDecimal bd = new BigDecimal(num);
		bd = bd.setScale(scale, BigDecimal.ROUND_HALF_DOWN);
		return bd.toString();
	}
	
	/**
	 * 
	 * 格式化文件大小单位
	 * 
	 * */

	public static String formatSize(long value) {
		String result = "";
		long kb = 1024;
		long mb = kb * kb;
		long gb = mb * kb;
		// Only whole units are shown. For example, 1610612736 bytes is 1.5 GB, which rounds half
		// down to "1GB".
		if (value >= gb) {
			// 文件大小大于等于1GB
			result = formatDecimal((double) value / gb, 0) + "GB";
		} else if (value >= mb) {
			// 文件大小大于等于1MB
			result = formatDecimal((double) value / mb, 0) + "MB";
		} else if (value < mb) {
			// Values below 1 MB end up here. For example, 512 bytes is 0.5 KB, which prints as
			// "0KB".
			result = formatDecimal((double) value / kb, 0) + "KB";
		}

		return result;
	}



}
