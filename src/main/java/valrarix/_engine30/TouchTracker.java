package valrarix._engine30;

import android.view.MotionEvent;

/**
 * The state of up to ten pointers by pointer id, fed with MotionEvent actions.
 */
public class TouchTracker {
	public final Tracker[] trackers = new Tracker[10];
	private final float smoothing;

	/**
	 * @param smoothing 0 follows each move at once; towards 1 a moved pointer keeps more of its old
	 *            position.
	 */
	public TouchTracker(final float smoothing) {
		this.smoothing = smoothing;
		for (int i = 0; i < trackers.length; i++) trackers[i] = new Tracker();
	}

	/**
	 * A down or move makes the pointer active at (x, y); any other action releases it.
	 */
	public void put(final int id, final int state, final float x, final float y) {
		final Tracker t = trackers[id];
		final boolean down = state == MotionEvent.ACTION_DOWN || state == MotionEvent.ACTION_POINTER_DOWN;
		if (down || (state == MotionEvent.ACTION_MOVE && t.active)) {
			t.x = down ? x : Utility.lerp(t.x, x, smoothing);
			t.y = down ? y : Utility.lerp(t.y, y, smoothing);
			t.active = true;
		} else {
			t.active = false;
		}
	}

	public static class Tracker {
		private boolean active;
		private float x, y;

		public boolean isActive() {
			return active;
		}

		/**
		 * The position as given to put, in x and y; z is 0.
		 */
		public void getPosition(final Vector3 out) {
			out.set(x, y, 0.0f);
		}
	}
}
