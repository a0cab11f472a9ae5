/*
 * Base widget provider shared by the two widget classes. It builds the widget's views: two memory
 * bars, free and used size text, and three tap targets whose broadcasts come back to the same
 * concrete class. onReceive handles those taps. Clear restarts background apps and then schedules
 * a redraw one second later. Refresh, or the ready action, redraws at once. The memory tap opens
 * an activity in the launcher package. onUpdate starts CleanWidgetService, which redraws both
 * sizes, and onDeleted or onDisabled stop it again.
 */
package mobi.rennovik.taskwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Timer;

import mobi.rennovik.widget.framework.MyAppWidgetManager;

public abstract class AbstractWidgetMain extends AppWidgetProvider {

	/**
	 * Each button's PendingIntent sets its class to the concrete provider, so these actions reach
	 * the provider of the same widget size.
	 */
	static final String ACTION_CLEAR = "mobi.rennovik.taskwidget.ACTION_CLEAR";
	static final String ACTION_REFRESH = "mobi.rennovik.taskwidget.ACTION_REFRESH";
	static final String ACTION_START_ACTIVITY = "mobi.rennovik.taskwidget.ACTION_STARTAPP";
	/**
	 * onReceive treats this action exactly like ACTION_REFRESH.
	 */
	static final String ACTION_READY = "mobi.intuitit.android.hpp.ACTION_READY";

	public static final String TAG = "WidgetMain";

	/**
	 * This field is set only by this instance's first onUpdate. Being non-null means this instance
	 * started the service, so onDeleted may stop it.
	 */
	Intent mService;

	Timer mTimer;

	/**
	 * The Handler is bound to the looper of the thread that creates the provider, and the delayed
	 * redraw runs there.
	 */
	Handler mHandler = new Handler();

	/**
	 * This is created at most once per instance, in the clear branch. Once it is non-null, later
	 * clears on the same instance post no further redraw.
	 */
	DelayedTask mDelayedTask;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, "onUpdate");
		}

		// startService on a service that is already running delivers another onStart, which
		// redraws both sizes again.
		if (mService == null) {
			mService = new Intent(context, CleanWidgetService.class);
			context.startService(mService);
		}

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, "onDeleted");
		}

		if (mService != null) {
			if (BuildConfig.DEBUG) {
				Log.d(TAG, "stopService");
			}
			context.stopService(mService);
		}
		
		if (mHandler != null) {
			if (BuildConfig.DEBUG) {
				Log.d(TAG, "removeCallbacks");
			}
			// This cancels a delayed redraw still queued from a clear, so it does not run for a
			// widget that has been removed.
			mHandler.removeCallbacks(mDelayedTask);
		}
		
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, "onDisabled");
		}

		// The system may give each broadcast a fresh instance, where mService is null, so the
		// service is stopped here by name once neither size has a widget left.
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// Both provider classes are counted. For example, 0 + 0 remaining widgets stops the
		// service, while 0 + 1 keeps it running for the other size.
		if (manager.getAppWidgetIds(new ComponentName(context, WidgetMain.class)).length
				+ manager.getAppWidgetIds(new ComponentName(context, WidgetMain5x1.class)).length == 0) {
			context.stopService(new Intent(context, CleanWidgetService.class));
		}

		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, "onEnabled");
		}
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class first routes the standard widget broadcasts to onUpdate, onDeleted,
		// onEnabled and onDisabled, and then the custom actions are checked.
		super.onReceive(context, intent);

		if (intent != null) {
			String action = intent.getAction();

			if (BuildConfig.DEBUG) {
				Log.d(TAG, "onReceive: " + action);
			}

			if (action != null) {

				// NEW_TASK is set because the context is not an activity. If the launch throws,
				// for example because the package is absent, the tap does nothing.
				if (action.equals(ACTION_START_ACTIVITY)) {
					try {
						Intent appManagerIntent = new Intent();
						ComponentName appManager = new ComponentName(
								"mobi.rennovik.launcher2",
								"mobi.rennovik.launcher2.AppManagerActivity");
						appManagerIntent.setComponent(appManager);
						appManagerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(appManagerIntent);
					} catch (Exception e) {

					}
				} else if (action.equals(ACTION_CLEAR)) {
					// The redraw is posted for later rather than done at once, so the memory is
					// read a second after the restarts.
					TaskManager.killRunningTask(context);
					System.gc();

					if (mDelayedTask == null) {
						// getClass() makes the delayed redraw target the size whose button was
						// tapped.
						mDelayedTask = new DelayedTask(context, this.getClass());
						// Removing the task before posting it keeps at most one copy queued on the
						// handler.
						mHandler.removeCallbacks(mDelayedTask);
						mHandler.postDelayed(mDelayedTask,1000);
					}
				} else if (action.equals(ACTION_REFRESH)
						|| action.equals(ACTION_READY)) {
					// This redraws every widget of this provider class from a fresh memory
					// reading.
					updateAppWidget(context, this.getClass());
				}
			}
		}
	}

	/**
	 * count is the free percentage, truncated. For example, 300 MB free of 1000 MB gives count 30,
	 * so both bars show 70 and the green one is visible. At 290 MB free, count is 29, the bars
	 * show 71, and the red one is shown.
	 */
	static RemoteViews setWidgetViews(Context ctx, RemoteViews views) {
		long avail = TaskManager.getAvailableMemory(ctx);
		long total = TaskManager.getTotalMemory();
		double rate = ((double) avail / total) * 100;
		int count = (int) rate;
		// Both bars always get the same value, and only their layouts' visibility decides which
		// one is seen.
		views.setProgressBar(R.id.progressbar_green, 100, 100 - count, false);
		views.setProgressBar(R.id.progressbar_red, 100, 100 - count, false);

		if (BuildConfig.DEBUG) {
			Log.d(TAG, "count: " + count);
		}

		if (count < 30) {
			views.setViewVisibility(R.id.progress_layout_red, View.VISIBLE);
			views.setViewVisibility(R.id.progress_layout_green, View.GONE);
		} else {
			views.setViewVisibility(R.id.progress_layout_red, View.GONE);
			views.setViewVisibility(R.id.progress_layout_green, View.VISIBLE);

		}
		views.setTextViewText(R.id.memory_avail_text,
				TaskManager.formatSize(avail));
		views.setTextViewText(R.id.memory_used_text,
				TaskManager.formatSize(total - avail));
		return views;
	}

	/**
	 * The view set is built fresh on every call and passed to MyAppWidgetManager under the
	 * flattened component name of the given class, so each size updates under its own name.
	 */
	static void updateAppWidget(Context ctx,
			Class<? extends AbstractWidgetMain> cls) {
		ComponentName widgetProvider = new ComponentName(ctx, cls);
		MyAppWidgetManager.updateAppWidget(ctx,
				getWidgetView(ctx, cls), widgetProvider.flattenToString());
	}

	/**
	 * All three PendingIntents use request code 0 but have different actions, so they stay
	 * distinct. FLAG_UPDATE_CURRENT reuses any matching intent that already exists.
	 */
	static RemoteViews getWidgetView(Context ctx,
			Class<? extends AbstractWidgetMain> cls) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, "updateAppWidget");
		}

		RemoteViews views = new RemoteViews(ctx.getPackageName(),
				R.layout.widget);
		Intent clear = new Intent(ACTION_CLEAR);
		clear.setClass(ctx, cls);
		PendingIntent clearIntent = PendingIntent.getBroadcast(ctx, 0, clear,
				PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.task_widget_button_clear,
				clearIntent);

		Intent refresh = new Intent(ACTION_REFRESH);
		refresh.setClass(ctx, cls);
		PendingIntent refreshIntent = PendingIntent.getBroadcast(ctx, 0,
				refresh, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.task_widget_button_refresh,
				refreshIntent);

		Intent mem = new Intent(ACTION_START_ACTIVITY);
		mem.setClass(ctx, cls);
		PendingIntent memIntent = PendingIntent.getBroadcast(ctx, 0, mem,
				PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.progress_bar_region, memIntent);

		return setWidgetViews(ctx, views);
	}

	/**
	 * This is an inner class, so it keeps a reference to the provider. It holds the context and
	 * class captured at clear time, so the delayed run redraws that same size.
	 */
	class DelayedTask implements Runnable {

		Context mCtx;
		Class<? extends AbstractWidgetMain> mCls;

		DelayedTask(Context ctx, Class<? extends AbstractWidgetMain> cls) {
			mCtx = ctx;
			mCls = cls;
		}

		@Override
		public void run() {
			updateAppWidget(mCtx, mCls);
		}

	}

}
