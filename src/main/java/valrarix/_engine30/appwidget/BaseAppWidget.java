/*
 * Abstract callbacks that each widget instance must supply. Every one of them receives the hosting
 * service, and the two update methods also take the current time in milliseconds.
 */
package valrarix._engine30.appwidget;

/**
 * One widget instance, hosted and driven by a BaseAppWidgetService.
 */
public abstract class BaseAppWidget {
	public abstract void processClick(BaseAppWidgetService service, String action);
	public abstract void processSingleClick(BaseAppWidgetService service, String action);
	public abstract void enable(BaseAppWidgetService service);
	public abstract void disable(BaseAppWidgetService service);
	public abstract void update(BaseAppWidgetService service, long currTimeMS);
	public abstract void updateView(BaseAppWidgetService service, long currTimeMS);
}
