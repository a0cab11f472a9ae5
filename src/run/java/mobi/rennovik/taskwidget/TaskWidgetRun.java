// Start runner, kept apart from the tests: runs Task Widget in its host, Robolectric, as a user meets it.
package mobi.rennovik.taskwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TaskWidgetRun {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The device's available memory is this machine's MemAvailable.
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// Reads the host's /proc/meminfo, so on a machine without that file readAllLines throws
		// and the run stops here.
		for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
			if (line.startsWith("MemAvailable")) {
				// Lowercasing turns the "kB" suffix into "kb", the form the tests feed
				// getLongFromString, where 1024000 kb yields 1048576000 bytes; without a
				// MemAvailable line availMem stays 0.
				info.availMem = TaskManager.getLongFromString(line.toLowerCase(), 10);
			}
		}
		// Later getMemoryInfo calls in the app report this value.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);

		Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Prints "none" when the activity showed no dialog.
		System.out.println("Guide dialog: " + (dialog == null ? "none"
				: shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage()));

		// Place one widget of each size as a home screen does: bind an id, then the update broadcast.
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		// Widget id n maps to sizes[n - 1], so ids start at 1: WidgetMain is 1 and WidgetMain5x1
		// is 2.
		Class<?>[] sizes = {WidgetMain.class, WidgetMain5x1.class};
		for (int id = 1; id <= sizes.length; id++) {
			ComponentName provider = new ComponentName(app, sizes[id - 1]);
			// The id is bound before the broadcast so the provider finds it among its placed
			// widgets.
			shadowOf(manager).bindAppWidgetId(id, provider);
			app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
					.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
		}
		// Sent broadcasts wait on the main looper; idling delivers them, and the service the
		// provider starts is only recorded.
		shadowOf(Looper.getMainLooper()).idle();
		// The recorded intent builds the service, and startCommand(0, 1) runs onStartCommand once
		// with flags 0 and start id 1.
		Robolectric.buildService(CleanWidgetService.class, shadowOf(app).getNextStartedService())
				.create().startCommand(0, 1);

		for (int id = 1; id <= sizes.length; id++) {
			// getViewFor inflates the RemoteViews last applied to that id.
			View widget = shadowOf(manager).getViewFor(id);
			System.out.println(sizes[id - 1].getSimpleName() + ": available "
					+ ((TextView) widget.findViewById(R.id.memory_avail_text)).getText() + ", used "
					+ ((TextView) widget.findViewById(R.id.memory_used_text)).getText() + ", "
					+ (widget.findViewById(R.id.progress_layout_red).getVisibility() == View.VISIBLE
							? "red" : "green") + " bar");
		}
	}
}
