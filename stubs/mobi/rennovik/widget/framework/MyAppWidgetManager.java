// Stand-in for the widget framework's MyAppWidgetManager, which no registry serves: a small working
// replacement with only the members that the app calls, written from those calls.
package mobi.rennovik.widget.framework;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.RemoteViews;

public class MyAppWidgetManager {

	/** Puts the views on every widget that the provider, a flattened ComponentName, has placed. */
	public static void updateAppWidget(Context ctx, RemoteViews views, String provider) {
		AppWidgetManager manager = AppWidgetManager.getInstance(ctx);
		manager.updateAppWidget(
				manager.getAppWidgetIds(ComponentName.unflattenFromString(provider)), views);
	}

	/** True when the installed launcher's versionCode is lower than this app's. */
	public static boolean isLauncherNeedUpdate(Context ctx, String myPackage, String launcherPackage) {
		PackageManager pm = ctx.getPackageManager();
		try {
			return pm.getPackageInfo(launcherPackage, 0).versionCode
					< pm.getPackageInfo(myPackage, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
