/*
 * Forwards the system's widget update and delete broadcasts to a service class that the subclass
 * chooses. Each event goes out as an intent whose action names the event and whose extra carries
 * the affected widget ids.
 */
package valrarix._engine30.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Hands widget updates and deletions to its BaseAppWidgetService.
 */
public abstract class BaseAppWidgetProvider extends AppWidgetProvider {
	protected abstract Class<? extends BaseAppWidgetService> getAppWidgetServiceClass();

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		send(context, "valrarix._engine30.appwidget.ACTION_APPWIDGET_UPDATE", appWidgetIds);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		send(context, "valrarix._engine30.appwidget.ACTION_REMOVE_APPWIDGETS", appWidgetIds);
	}

	private void send(Context context, String action, int[] appWidgetIds) {
		Intent intent = new Intent(context, getAppWidgetServiceClass());
		intent.setAction(action);
		intent.putExtra("appWidgetIDs", appWidgetIds);
		// Whatever reads this intent needs the same action strings and the extra key appWidgetIDs.
		context.startService(intent);
	}
}
