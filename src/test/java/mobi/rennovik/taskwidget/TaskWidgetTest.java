/*
 * Exercises the task widget app under Robolectric by faking memory, packages, processes and widget
 * bindings through shadows, then driving real broadcasts, taps, activity launches and the service
 * start, and reading back the views each widget id was given. The helpers share the per-test app,
 * widget manager and activity manager fields. Widget tests call placeWidgets first, because it
 * binds ids 1 and 2, sets 512MB available and runs the service that draws them. Delayed redraws
 * are checked by advancing the main looper's clock, and the TaskManager and MainActivity static
 * helpers are checked directly.
 */
package mobi.rennovik.taskwidget;

import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TaskWidgetTest {

	/**
	 * GB is computed in long because MB is long.
	 */
	static final long MB = 1024 * 1024;
	static final long GB = MB * 1024;

	Application app = RuntimeEnvironment.getApplication();
	AppWidgetManager manager = AppWidgetManager.getInstance(app);
	ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
	ComponentName small = new ComponentName(app, WidgetMain.class);

	/**
	 * Only availMem is set; the other MemoryInfo fields keep their defaults.
	 */
	void setAvailable(long bytes) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.availMem = bytes;
		shadowOf(am).setMemoryInfo(info);
	}

	/** Places widget 1 (WidgetMain) and 2 (WidgetMain5x1) as a home screen does and starts the service. */
	void placeWidgets() {
		// 512MB is the baseline the tests compare against to tell whether a redraw happened.
		setAvailable(512 * MB);
		shadowOf(manager).bindAppWidgetId(1, small);
		shadowOf(manager).bindAppWidgetId(2, new ComponentName(app, WidgetMain5x1.class));
		// Only widget 1's provider gets the update, yet the tests expect widget 2 drawn too, so
		// the service started from this one broadcast draws both sizes.
		broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(small)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {1}));
		Robolectric.buildService(CleanWidgetService.class, shadowOf(app).getNextStartedService())
				.create().startCommand(0, 1);
	}

	void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// Idling runs the receivers before the caller asserts on their effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	View view(int widgetId, int viewId) {
		// An id with no applied views makes getViewFor return null and this throws.
		return shadowOf(manager).getViewFor(widgetId).findViewById(viewId);
	}

	String available(int widgetId) {
		return ((TextView) view(widgetId, R.id.memory_avail_text)).getText().toString();
	}

	void tap(int widgetId, int viewId) {
		// The click fires the view's pending intent; idling delivers what it sends.
		view(widgetId, viewId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void installLauncher(int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = MainActivity.MY_LAUNCHER_PACKAGE_NAME;
		// With isLauncherNeedUpdate comparing launcher against app versionCode, the test shows 0
		// counts as older and 1 does not.
		info.versionCode = versionCode;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	String guideDialogTitle() {
		// Resetting drops earlier dialogs, so null means this launch showed none.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getTitle().toString();
	}

	@Test
	public void guideOffersTheStoreWhenTheLauncherIsMissingOrOlder() {
		// No launcher package is installed yet, so the missing-launcher title is expected.
		assertEquals(app.getString(R.string.check_launcher_title), guideDialogTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=mobi.rennovik.launcher2",
				shadowOf(app).getNextStartedActivity().getDataString());

		// There is no assert for this click; the step passes only if no exception escapes when
		// nothing resolves the market link.
		shadowOf(app).checkActivities(true); // a device with no store app
		guideDialogTitle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		installLauncher(0);
		assertEquals(app.getString(R.string.launcher_need_update_title), guideDialogTitle());
		installLauncher(1);
		assertNull(guideDialogTitle());
	}

	@Test
	public void placingAWidgetStartsTheServiceWhichDrawsBothSizes() {
		placeWidgets();
		for (int id = 1; id <= 2; id++) {
			assertEquals("512MB", available(id));
			// Used is total minus available, formatted the same way as the widget text.
			assertEquals(TaskManager.formatSize(TaskManager.getTotalMemory() - 512 * MB),
					((TextView) view(id, R.id.memory_used_text)).getText().toString());
			// Red is expected, so 512MB must be under 30% of getTotalMemory here.
			assertEquals(View.VISIBLE, view(id, R.id.progress_layout_red).getVisibility());
			assertEquals(View.GONE, view(id, R.id.progress_layout_green).getVisibility());
		}
	}

	@Test
	public void refreshRedrawsItsSizeAndLauncherReadyRedrawsBoth() {
		placeWidgets();
		setAvailable(256 * MB);
		tap(1, R.id.task_widget_button_refresh);
		assertEquals("256MB", available(1));
		// Refresh on widget 1 leaves widget 2 at the old 512MB until ACTION_READY.
		assertEquals("512MB", available(2));

		broadcast(new Intent(AbstractWidgetMain.ACTION_READY));
		assertEquals("256MB", available(2));
	}

	@Test
	public void clearRestartsOnlyBackgroundLauncherAppsThenRedrawsASecondLater() {
		placeWidgets();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// com.idle has a launcher entry but no process, and com.service has a process but no
		// launcher entry.
		for (String pkg : new String[] {"com.bg", "com.fg", "com.android.alarmclock", "com.idle"}) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = pkg;
			info.activityInfo.name = pkg + ".Main";
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);
		}
		shadowOf(am).setProcesses(Arrays.asList(process("com.bg", IMPORTANCE_CACHED),
				process("com.fg", IMPORTANCE_FOREGROUND), process("com.android.alarmclock", IMPORTANCE_CACHED),
				process("com.service", IMPORTANCE_CACHED)));
		setAvailable(256 * MB);

		tap(1, R.id.task_widget_button_clear);
		// Of the four processes only com.bg is cached, has a launcher entry and is off the default
		// ignore list, so it is the expected background package.
		assertEquals("com.bg", shadowOf(am).getBackgroundPackage());
		// Right after the tap the old 512MB still shows; the redraw comes after one second of
		// looper time.
		assertEquals("512MB", available(1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("256MB", available(1));
	}

	ActivityManager.RunningAppProcessInfo process(String pkg, int importance) {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		info.pkgList = new String[] {pkg};
		info.importance = importance;
		return info;
	}

	@Test
	public void tapOnTheMemoryBarOpensTheLaunchersAppManager() {
		placeWidgets();
		tap(1, R.id.progress_bar_region);
		assertEquals(new ComponentName("mobi.rennovik.launcher2", "mobi.rennovik.launcher2.AppManagerActivity"),
				shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void screenOnRedrawsBothSizes() {
		placeWidgets();
		setAvailable(256 * MB);
		broadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertEquals("256MB", available(1));
		assertEquals("256MB", available(2));
	}

	@Test
	public void removingAWidgetStopsTheServiceAndDropsThePendingRedraw() {
		placeWidgets();
		setAvailable(256 * MB);
		tap(1, R.id.task_widget_button_clear);
		// Deleting widget 1 after the clear tap lets the test check the delayed redraw against the
		// stop.
		broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(small)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
		assertEquals(new ComponentName(app, CleanWidgetService.class),
				shadowOf(app).getNextStoppedService().getComponent());
		// Two seconds passes the one-second delay, so a redraw still pending would show 256MB.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("512MB", available(1));
	}

	boolean redBarShown(long available) {
		setAvailable(available);
		// setWidgetViews fills a fresh layout with no placed widget, and apply inflates it without
		// a parent.
		View widget = AbstractWidgetMain.setWidgetViews(app, new RemoteViews(app.getPackageName(), R.layout.widget))
				.apply(app, null);
		return widget.findViewById(R.id.progress_layout_red).getVisibility() == View.VISIBLE
				&& widget.findViewById(R.id.progress_layout_green).getVisibility() == View.GONE;
	}

	@Test
	public void redBarBelowThirtyPercentFreeTruncated() {
		long total = TaskManager.getTotalMemory();
		// Integer division keeps the cut exact: with a total of 2,000,000,000, 598,000,000 shows
		// red and 600,001,024 shows green.
		assertTrue(redBarShown(total * 299 / 1000));
		assertFalse(redBarShown(total * 3 / 10 + 1024));
	}

	@Test
	public void formatSizePicksTheUnitAndRoundsHalvesDown() {
		// 512 bytes is under 1KB and shows as 0KB; 1.5GB rounds down to 1GB and 1.6GB up to 2GB.
		assertEquals("0KB", TaskManager.formatSize(512));
		assertEquals("1MB", TaskManager.formatSize(MB));
		assertEquals("1GB", TaskManager.formatSize(GB * 3 / 2));
		assertEquals("2GB", TaskManager.formatSize(GB * 8 / 5));
	}

	@Test
	public void getLongFromStringScalesKbAndMbAndGivesZeroWithoutDigits() {
		// kb scales by 1024 (1024000 to 1048576000) and mb by 1048576; a string without digits
		// gives 0.
		assertEquals(1048576000L, TaskManager.getLongFromString("memtotal: 1024000 kb", 10));
		assertEquals(3 * MB, TaskManager.getLongFromString("cached: 3 mb", 10));
		assertEquals(0L, TaskManager.getLongFromString("memtotal: kb", 10));
	}

	@Test
	public void ignoreListMatchesWholePackageNamesOnly() {
		assertTrue(TaskManager.isDefaultIgnoreTask("com.android.alarmclock"));
		// A prefix of an ignored name is not ignored.
		assertFalse(TaskManager.isDefaultIgnoreTask("com.android.alarm"));
	}

	@Test
	public void queryDefaultHomePicksTheHomeFiltersComponent() {
		// With no preferred activities the result is null.
		assertNull(MainActivity.queryDefaultHome(app));
		IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
		IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.addCategory(Intent.CATEGORY_DEFAULT);
		ComponentName launcher = new ComponentName("b.home", "b.home.Launcher");
		// The VIEW entry is added first, so the HOME filter's component, not merely the first
		// entry, must be returned.
		app.getPackageManager().addPreferredActivity(view, 0, null, new ComponentName("a.view", "a.view.Viewer"));
		app.getPackageManager().addPreferredActivity(home, 0, null, launcher);
		assertEquals(launcher, MainActivity.queryDefaultHome(app));
	}
}
