/*
 * Guide screen that checks for the companion launcher package. If the package is absent, a
 * dialog's OK button opens that package's store details page. If it is present, MyAppWidgetManager
 * is asked whether the launcher needs updating, and a similar dialog is shown when it does. The
 * guide layout is set in every case, behind any dialog. The static helpers query the package
 * manager for an installed package and for the preferred home activity.
 */
package mobi.rennovik.taskwidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import mobi.rennovik.widget.framework.MyAppWidgetManager;

public class MainActivity extends Activity {

	static final String MY_LAUNCHER_PACKAGE_NAME = "mobi.rennovik.launcher2";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This is shared by both dialogs, so OK always leads to the same store page for the
		// launcher package.
		DialogInterface.OnClickListener gotoGooglePlay = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse("market://details?id="
						+ MY_LAUNCHER_PACKAGE_NAME);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				// With no app to open the link, the tap only closes the dialog.
				try {
					startActivity(it);
				} catch (ActivityNotFoundException e) {
				}
			}

		};

		if (!checkAppInstalled(this, MY_LAUNCHER_PACKAGE_NAME)) {

			new AlertDialog.Builder(MainActivity.this)
					.setTitle(R.string.check_launcher_title)
					.setMessage(R.string.check_launcher_desc)
					.setPositiveButton(R.string.ok, gotoGooglePlay)
					.show();
		} else {

			isMyLauncher(this);
			// This app's package name and the launcher's are both passed in. A true result shows
			// the update dialog.
			boolean needUpdate  = MyAppWidgetManager.isLauncherNeedUpdate(this, getPackageName(), MY_LAUNCHER_PACKAGE_NAME);
			if (needUpdate){					
				new AlertDialog.Builder(MainActivity.this)
				.setTitle(R.string.launcher_need_update_title)
				.setMessage(R.string.launcher_need_update_msg)
				.setPositiveButton(R.string.ok, gotoGooglePlay)
				.show();
			}

		}

		setContentView(R.layout.guide);

	}

	/**
	 * This returns true unless the package manager reports the name as unknown.
	 */
	static boolean checkAppInstalled(Context ctx, String pkg_name) {
		boolean result = true;
		PackageManager pm = ctx.getPackageManager();
		try {
			pm.getPackageInfo(pkg_name, 0);
		} catch (PackageManager.NameNotFoundException e) {
			result = false;
		}
		return result;
	}

	/**
	 * This is true only when a preferred home activity exists and belongs to the launcher package.
	 * With none set, it returns false.
	 */
	static boolean isMyLauncher(Context ctx) {
		boolean result = false;
		ComponentName cn = queryDefaultHome(ctx);
		if (cn != null) {
			String pkg_name = cn.getPackageName();
			result = pkg_name.equals(MY_LAUNCHER_PACKAGE_NAME);
		}
		return result;
	}

	/**
	 * getPreferredActivities fills the two lists in parallel, so filter i belongs to component i.
	 * The first filter carrying MAIN, HOME and DEFAULT marks the chosen home, and the method
	 * returns null when no filter matches.
	 */
	static ComponentName queryDefaultHome(Context context) {
		ComponentName name = null;

		PackageManager pm = context.getPackageManager();

		List<IntentFilter> filterList = new ArrayList<IntentFilter>();
		List<ComponentName> cnList = new ArrayList<ComponentName>();
		pm.getPreferredActivities(filterList, cnList, null);
		for (int i = 0; i < cnList.size(); i++) {
			IntentFilter dhIF = filterList.get(i);
			if (dhIF.hasAction(Intent.ACTION_MAIN)
					&& dhIF.hasCategory(Intent.CATEGORY_HOME)
					&& dhIF.hasCategory(Intent.CATEGORY_DEFAULT)) {
				name = cnList.get(i);

				break;
			}
		}
		return name;
	}

}
