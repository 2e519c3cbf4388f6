/*
 * Runs BaseAppWidgetService under Robolectric through a minimal provider, service and widget, and
 * checks the order of widget callbacks. Each widget appends a letter and its id to a shared log,
 * so an expected string such as "u1 u2 v2 " pins down both which widgets were called and in what
 * order. Setup binds two widgets, lets the provider's update start the service, and then starts
 * the service with that same intent. Each test clears the log and then drives the service further
 * with intents, deletions or screen broadcasts.
 */
package valrarix._engine30.appwidget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.RemoteViews;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives the service as Android does, through a caller's provider, service and widget.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseAppWidgetServiceTest {
	/**
	 * Static because the service creates the widgets itself, so their calls can only reach the
	 * test through shared state; it is cleared before each stage that is checked.
	 */
	static final StringBuilder log = new StringBuilder();

	static class W extends BaseAppWidget {
		final int id;

		W(int id) {
			this.id = id;
		}

		void log(String s) {
			log.append(s).append(id).append(' ');
		}

		public void processClick(BaseAppWidgetService s, String action) { log(action); }
		public void processSingleClick(BaseAppWidgetService s, String action) { log(action); }
		public void enable(BaseAppWidgetService s) { log("e"); }
		public void disable(BaseAppWidgetService s) { log("d"); }
		public void update(BaseAppWidgetService s, long ms) { log("u"); }

		/**
		 * Also pushes real RemoteViews, so the test can tell redrawn widgets apart by the views
		 * the manager has stored.
		 */
		public void updateView(BaseAppWidgetService s, long ms) {
			log("v");
			s.updateAppWidget(id, new RemoteViews(s.getPackageName(), android.R.layout.simple_list_item_1));
		}
	}

	/**
	 * Treats "C" as a click and "S" as a single click, and maps every click action to "S".
	 */
	public static class Svc extends BaseAppWidgetService {
		protected BaseAppWidget createAppWidget(int id) { return new W(id); }
		protected BaseAppWidget createAppWidgetFromIntent(int id, Intent i) { return new W(id); }
		protected void updateAppWidgetFromIntent(BaseAppWidget w, Intent i) {}
		protected void deleteAppWidget(BaseAppWidget w) { ((W)w).log("x"); }
		protected Class<? extends BaseAppWidgetProvider> getAppWidgetProviderClass() { return Prov.class; }
		protected boolean isClickAction(String a) { return a.equals("C"); }
		protected boolean isSingleClickAction(String a) { return a.equals("S"); }
		public String getSingleClickActionForClickAction(String a) { return "S"; }
	}

	static class Prov extends BaseAppWidgetProvider {
		protected Class<? extends BaseAppWidgetService> getAppWidgetServiceClass() { return Svc.class; }
	}

	Application app;
	AppWidgetManager awm;
	Svc svc;

	/** Widgets 1 and 2 exist; the provider's update for widget 2 starts the service. */
	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		awm = AppWidgetManager.getInstance(app);
		// Binding both ids to the provider is what makes the service see two widgets.
		shadowOf(awm).bindAppWidgetId(1, new ComponentName(app, Prov.class));
		shadowOf(awm).bindAppWidgetId(2, new ComponentName(app, Prov.class));
		log.setLength(0);
		// Only widget 2 is named, yet both bound widgets are expected to be enabled and updated,
		// and only widget 2 redrawn.
		new Prov().onUpdate(app, awm, new int[] { 2 });
		Intent i = shadowOf(app).getNextStartedService();
		assertEquals(new ComponentName(app, Svc.class), i.getComponent());
		// The first start uses start id 1, and later deliveries through send use 2.
		svc = Robolectric.buildService(Svc.class, i).create().startCommand(0, 1).get();
	}

	void send(Intent i) {
		log.setLength(0);
		// Calls onStartCommand directly, so the delivery and its log entries complete before the
		// next assertion.
		svc.onStartCommand(i, 0, 2);
	}

	@Test
	public void updateBuildsEachWidgetAndRedrawsTheNamedOnes() {
		assertEquals("e1 e2 u1 u2 v2 ", log.toString());
		assertNotNull(shadowOf(awm).getViewFor(2));
		assertNull(shadowOf(awm).getViewFor(1));
	}

	@Test
	public void deletedWidgetGetsNoMoreUpdates() {
		new Prov().onDeleted(app, new int[] { 1 });
		// The provider's delete is expected to start the service again, and delivering that intent
		// updates both widgets before widget 1 is removed.
		send(shadowOf(app).getNextStartedService());
		assertEquals("u1 u2 x1 ", log.toString());
		send(new Intent("valrarix._engine30.appwidget.ACTION_APPWIDGET_UPDATE"));
		assertEquals("u2 v2 ", log.toString());
	}

	@Test
	public void clickReachesOnlyItsWidget() {
		// Every delivered intent updates both widgets first. The click then reaches only the
		// widget whose id is in the extra, and id 9, which is not bound, reaches none.
		send(new Intent("C").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 2));
		assertEquals("u1 u2 C2 ", log.toString());
		send(new Intent("S").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
		assertEquals("u1 u2 S1 ", log.toString());
		send(new Intent("C").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 9));
		assertEquals("u1 u2 ", log.toString());
	}

	@Test
	public void screenOffStopsUpdatesAndScreenOnResumesThem() {
		log.setLength(0);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Advances the main looper's clock so that any delayed work queued by the broadcast runs
		// before the log is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals("d1 d2 ", log.toString());
		log.setLength(0);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("e1 e2 u1 u2 v1 v2 ", log.toString());
		// Reports the screen as off without a broadcast. A null intent is then expected to disable
		// the widgets once and still update them, with no second disable on the next start.
		shadowOf((PowerManager)app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
		send(null);
		assertEquals("d1 d2 u1 u2 ", log.toString());
		send(null);
		assertEquals("u1 u2 ", log.toString());
	}
}
