/*
 * Keeps both widget sizes current while it runs. Each start request redraws them. A receiver
 * registered in onCreate redraws them again every time the screen turns on, until onDestroy
 * unregisters it. Binding is not supported.
 */
package mobi.rennovik.taskwidget;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

public class CleanWidgetService extends Service {

	public static final String TAG = "CleanWidgetService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, "onCreate");
		}

		IntentFilter onScreenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		// ACTION_SCREEN_ON is delivered only to receivers registered at runtime, so the redraw on
		// screen-on works only while this service is alive.
		registerReceiver(mReceiver, onScreenOnFilter);

		super.onCreate();
	}

	@Override
	public void onDestroy() {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, "onDestroy");
		}

		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, "onStart");
		}
		// This runs for every startService call, including repeat starts from new provider
		// instances, and each one redraws.
		updateAppWidgets(this);
		super.onStart(intent, startId);
	}

	public void updateAppWidgets(Context context) {
		WidgetMain.updateAppWidget(context, WidgetMain.class);
		WidgetMain5x1.updateAppWidget(context, WidgetMain5x1.class);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();

				if (action != null) {

					if (BuildConfig.DEBUG) {
						Log.d(TAG, "onReceive: " + action);
					}

					if (action.equals(Intent.ACTION_SCREEN_ON)) {
						updateAppWidgets(context);
					}
				}
			}
		}
	};

}
