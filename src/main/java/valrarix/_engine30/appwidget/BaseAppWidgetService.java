/*
 * Keeps a set of home-screen widget objects keyed by widget ID and drives them from a started
 * service. onCreate builds one widget for each ID the provider reports, registers a screen on/off
 * receiver and turns on periodic updates if the screen is on. enable schedules
 * AppWidgetServiceUpdater on a main-looper handler; it reposts itself every interval and feeds a
 * prebuilt update intent back through onStartCommand. onStartCommand first brings the enabled flag
 * in line with the real screen state, ticks every widget, then dispatches on the intent's action
 * to redraw, remove, click or create widgets. Subclasses supply widget construction, deletion and
 * action classification through the abstract methods.
 */
package valrarix._engine30.appwidget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.SparseArray;
import android.widget.RemoteViews;

import valrarix._engine30.AppContext;

public abstract class BaseAppWidgetService extends Service {
	/**
	 * Default tick period; subclasses change it by overriding getUpdateIntervalMS, not this
	 * constant.
	 */
	private static final long UPDATE_INTERVAL_MS = 5000l;

	protected BaseAppWidgetScreenStateReceiver screenStateReceiver = null;
	/**
	 * Widgets by widget ID: filled in onCreate and in the fallback branch of onStartCommand,
	 * emptied only by the remove action.
	 */
	protected final SparseArray<BaseAppWidget> appWidgets = new SparseArray<BaseAppWidget>();
	private final AppWidgetServiceUpdater appWidgetServiceUpdater = new AppWidgetServiceUpdater();
	/**
	 * True while the updater is scheduled and every widget has been told to enable; changed only
	 * inside the synchronized enable and disable.
	 */
	protected boolean enabled = false;
	protected Handler updateHandler = null;
	protected PowerManager powerManager = null;
	protected Intent widgetUpdateIntent = null;
	protected AppWidgetManager appWidgetManager = null;

	protected long getUpdateIntervalMS() {
		return UPDATE_INTERVAL_MS;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only ever started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come first, because the update intent and ComponentName below are built from
		// AppContext.getContext().
		AppContext.setContext(this);
		updateHandler = new Handler(getMainLooper());
		powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);

		// Explicit intent aimed at the concrete subclass. It carries no ID extras, so each updater
		// tick takes the update-everything branch.
		widgetUpdateIntent = new Intent(AppContext.getContext(), this.getClass());
		widgetUpdateIntent.setAction("valrarix._engine30.appwidget.ACTION_APPWIDGET_UPDATE");

		appWidgetManager = AppWidgetManager.getInstance(this);
		int[] ids = appWidgetManager.getAppWidgetIds(
				new ComponentName(AppContext.getContext(), getAppWidgetProviderClass()) );

		for (int i = 0; i < ids.length; i++) {
			BaseAppWidget appWidget = createAppWidget(ids[i]);
			appWidgets.put(ids[i], appWidget);
		}

		screenStateReceiver = new BaseAppWidgetScreenStateReceiver(this);
		IntentFilter screenStateIntentFilter = new IntentFilter();
		screenStateIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenStateIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenStateReceiver, screenStateIntentFilter);

		if (powerManager != null) {
			if (powerManager.isScreenOn())
				enable();
		} else
			/* Can't determine screen state: always update */
			enable();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Disabling before unregistering removes the pending updater callback, so no tick reaches
		// a destroyed service.
		disable();
		unregisterReceiver(screenStateReceiver);
	}

	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		// One timestamp is shared by update and every view redraw, so all widgets in one call see
		// the same time.
		long currTimeMS = System.currentTimeMillis();

		if (powerManager != null) {
			/* Screen may have changed state without receiving an intent */
			if (enabled) {
				if (!powerManager.isScreenOn())
					disable();
			} else
				if (powerManager.isScreenOn())
					enable();
		}

		// Every widget's state is advanced before any view is redrawn, whatever the intent asks
		// for.
		update(currTimeMS);

		if (intent != null) {
			String action = intent.getAction();
			int intentWidgetID = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			int[] intentWidgetIDs = intent.getIntArrayExtra("appWidgetIDs");

			if (TextUtils.equals(action, "valrarix._engine30.appwidget.ACTION_APPWIDGET_UPDATE") ) {
				// A single ID extra wins over an ID array if the intent carries both.
				if (intentWidgetID != AppWidgetManager.INVALID_APPWIDGET_ID) {
					// update specific widget

					int[] ids = { intentWidgetID };
					updateWidgetViews(ids, currTimeMS);
				} else if (intentWidgetIDs != null) {
					// update multiple widgets

					updateWidgetViews(intentWidgetIDs, currTimeMS);
				} else {
					// update everything

					int[] ids = appWidgetManager.getAppWidgetIds(
							new ComponentName(AppContext.getContext(), getAppWidgetProviderClass()) );

					// IDs are fetched fresh from the manager; any ID with no entry in appWidgets
					// is skipped by updateWidgetViews.
					updateWidgetViews(ids, currTimeMS);
				}
			} else if (TextUtils.equals(action, "valrarix._engine30.appwidget.ACTION_REMOVE_APPWIDGETS") ) {
				// remove specific widgets

				int[] ids = intent.getIntArrayExtra("appWidgetIDs");
				if (ids != null) {
					for (int i = 0; i < ids.length; i++) {
						BaseAppWidget appWidget = appWidgets.get(ids[i]);
						if (appWidget != null) {
							// The entry leaves the map before deleteAppWidget runs; unknown IDs
							// are ignored.
							appWidgets.remove(ids[i]);
							deleteAppWidget(appWidget);
						}
					}
				}
			} else if (isClickAction(action)) {
				// The click test runs before the single-click test, so an action matching both
				// reaches only processClick. Unknown widget IDs are ignored.
				BaseAppWidget appWidget = appWidgets.get(intentWidgetID);
				if (appWidget != null) {
					appWidget.processClick(this, action);
				}
			} else if (isSingleClickAction(action)) {
				BaseAppWidget appWidget = appWidgets.get(intentWidgetID);
				if (appWidget != null) {
					appWidget.processSingleClick(this, action);
				}
			} else if (intentWidgetID != AppWidgetManager.INVALID_APPWIDGET_ID) {
				// widget may not have been created in onCreate()

				int[] ids = { intentWidgetID };

				// Unknown IDs get a new widget built from the intent; known ones are refreshed
				// from it. Either way the result is stored before the redraw.
				BaseAppWidget appWidget = appWidgets.get(intentWidgetID);
				if (appWidget == null) {
					appWidget = createAppWidgetFromIntent(intentWidgetID, intent);
				} else {
					updateAppWidgetFromIntent(appWidget, intent);
				}
				appWidgets.put(intentWidgetID, appWidget);
				
				updateWidgetViews(ids, currTimeMS);
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}


	/**
	 * Tasks run on the main-looper handler; before onCreate the handler is null and the task is
	 * dropped.
	 */
	public void sendDelayedTask(Runnable task, long delayMS) {
		if (updateHandler != null)
			updateHandler.postDelayed(task, delayMS);
	}

	public void cancelDelayedTask(Runnable task) {
		if (updateHandler != null)
			updateHandler.removeCallbacks(task);
	}

	public synchronized void enable() {
		if (!enabled) {
			// Start the next update on the next boundary of the interval

			long updateIntervalMS = getUpdateIntervalMS();
			// A negative interval skips periodic scheduling, yet widgets are still enabled and the
			// flag is still set.
			if (updateIntervalMS >= 0) {
				Time t = new Time();
				t.setToNow();
				// Aligns the first tick to the interval boundary within the minute: with 5000 ms
				// and the clock at second 37, 37000 % 5000 = 2000, so the delay is 3000 ms and the
				// tick lands at second 40.
				long tMS = (t.second*1000) % updateIntervalMS;

				if (updateHandler != null)
					updateHandler.postDelayed(appWidgetServiceUpdater, updateIntervalMS-tMS);
			}

			for (int i = 0; i < appWidgets.size(); i++) {
				BaseAppWidget appWidget = appWidgets.valueAt(i);
				if (appWidget != null)
					appWidget.enable(this);
			}

			enabled = true;
		}
	}

	public synchronized void disable() {
		// Calling this again while already disabled does nothing, so screen-off broadcasts and the
		// checks in onStartCommand can overlap.
		if (enabled) {
			// No more appWidgetServiceUpdater updates
			if (updateHandler != null)
				updateHandler.removeCallbacks(appWidgetServiceUpdater);

			// Notify all widgets to go to sleep
			for (int i = 0; i < appWidgets.size(); i++) {
				BaseAppWidget appWidget = appWidgets.valueAt(i);
				if (appWidget != null)
					appWidget.disable(this);
			}

			enabled = false;
		}
	}

	public void updateAppWidget(int widgetID, RemoteViews views) {
		// Ignores the invalid ID and any call made before onCreate has fetched the manager.
		if (appWidgetManager != null && widgetID != AppWidgetManager.INVALID_APPWIDGET_ID)
			appWidgetManager.updateAppWidget(widgetID, views);
	}

	protected void update(long currTimeMS) {
		for (int i = 0; i < appWidgets.size(); i++) {
			BaseAppWidget appWidget = appWidgets.valueAt(i);
			if (appWidget != null)
				appWidget.update(this, currTimeMS);
		}
	}

	/**
	 * IDs with no entry in appWidgets are skipped.
	 */
	protected void updateWidgetViews(int[] ids, long currTimeMS) {
		for (int i = 0; i < ids.length; i++) {
			BaseAppWidget appWidget = appWidgets.get(ids[i]);
			if (appWidget != null)
				appWidget.updateView(this, currTimeMS);
		}
	}


	/**
	 * Called once for each existing widget ID in onCreate.
	 */
	protected abstract BaseAppWidget createAppWidget(int widgetID);
	protected abstract BaseAppWidget createAppWidgetFromIntent(int widgetID, Intent intent);
	protected abstract void updateAppWidgetFromIntent(BaseAppWidget appWidget, Intent intent);
	protected abstract void deleteAppWidget(BaseAppWidget appWidget);

	protected abstract Class<? extends BaseAppWidgetProvider> getAppWidgetProviderClass();
	protected abstract boolean isClickAction(String action);
	protected abstract boolean isSingleClickAction(String action);
	public abstract String getSingleClickActionForClickAction(String clickAction);


	private class AppWidgetServiceUpdater implements Runnable {
		@Override
		public void run() {
			// Reposts itself before doing the work, so the schedule keeps going; disable removes
			// exactly this pending post.
			updateHandler.postDelayed(this, getUpdateIntervalMS());
			onStartCommand(widgetUpdateIntent, 0, 0);
		}
	}

	protected class BaseAppWidgetScreenStateReceiver extends BroadcastReceiver {
		protected final BaseAppWidgetService service;

		public BaseAppWidgetScreenStateReceiver(BaseAppWidgetService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts other than screen on and screen off are ignored.
			if (TextUtils.equals(Intent.ACTION_SCREEN_OFF, intent.getAction()))
				service.disable();
			else if (TextUtils.equals(Intent.ACTION_SCREEN_ON, intent.getAction()))
				service.enable();
		}
	}
}
