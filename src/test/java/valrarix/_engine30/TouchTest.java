/*
 * Feeds multi-touch MotionEvents to a started wallpaper engine and counts the line strips each
 * following frame draws, comparing them with a frame recorded before any touch. The tests cover
 * one line per finger on the globe, whose width drops from 16 to 9 as a second finger lands. They
 * also cover the touch-zone preference deciding whether a touch off the globe counts, and the
 * camera angle easing upward after a home-screen scroll. Renderer internals are read through
 * reflection.
 */
package valrarix._engine30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.service.wallpaper.WallpaperService.Engine;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import valrarix.plasmaball_free.IsolatedRenderer;

@RunWith(RobolectricTestRunner.class)
public class TouchTest {
	/**
	 * JUnit builds a new instance for each test, so each test gets a fresh recorder, installed
	 * before start() runs.
	 */
	private final GLRecorder gl = GLRecorder.install();
	private Engine engine;
	private IsolatedRenderer renderer;
	private String idle;

	@Before
	public void start() {
		engine = WallpaperServiceTest.startWallpaper(1000, 2000);
		renderer = WallpaperServiceTest.renderer(engine);
		// The frame with no touch is the baseline that assertIdleLines compares against.
		idle = gl.frame(renderer);
	}

	/**
	 * xy holds x, y pairs; pointer i takes the i-th pair and id i, so touchLineDirection(renderer,
	 * i) reads that finger's line.
	 */
	private void touch(final int action, final float... xy) {
		final int pointers = xy.length / 2;
		final MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
		final MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Every event carries all pointers still down, as Android reports them, even when only one
		// changes.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private void assertIdleLines(final String draws) {
		assertEquals(GLRecorder.count(idle, 'L'), GLRecorder.count(draws, 'L'));
		// Idle lines are drawn at width 2, so seeing 2 again shows the touch line widths were
		// undone.
		assertEquals(2.0f, gl.lineWidth, 0.0f);
	}

	private void setTouchZone(final String zone) {
		AppContext.getContext().getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE)
				.edit().putString("pref_touch_press", zone).commit();
	}

	private static Vector3 touchLineDirection(final IsolatedRenderer renderer, final int id) {
		final Object lines = ReflectionHelpers.getField(ReflectionHelpers.getField(renderer, "globe"), "linesTouch");
		final Object line = ((Object[]) ReflectionHelpers.getField(lines, "list"))[id];
		return ReflectionHelpers.getField(line, "orientationForward");
	}

	@Test
	public void fingersOnTheGlobePullOneLineEachUntilLifted() {
		touch(MotionEvent.ACTION_DOWN, 500, 1000);
		assertEquals("one touch line in place of the idle lines", 1, GLRecorder.count(gl.frame(renderer), 'L'));
		assertEquals(16.0f, gl.lineWidth, 0.0f);
		// The camera looks along +Y: the finger at the centre is on the globe's near side.
		assertTrue(touchLineDirection(renderer, 0).y < -0.99f);

		// The pointer index sits above ACTION_POINTER_INDEX_SHIFT; index 1 marks the second
		// pointer as the one going down, while both positions are sent.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 500, 1000, 700, 1000);
		assertEquals(2, GLRecorder.count(gl.frame(renderer), 'L'));
		assertEquals(9.0f, gl.lineWidth, 0.0f);
		assertTrue("the second finger is right of the first", touchLineDirection(renderer, 1).x > 0.1f);

		// Index 1 again names the lifted pointer; the first finger stays down and keeps its line.
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 500, 1000, 700, 1000);
		assertEquals(1, GLRecorder.count(gl.frame(renderer), 'L'));
		touch(MotionEvent.ACTION_UP, 500, 1000);
		assertIdleLines(gl.frame(renderer));
	}

	@Test
	public void aTouchOffTheGlobePullsALineOnlyWhenTouchingAnywhere() {
		// A point near the top-left corner lies off the globe, so under the default GLOBE zone
		// nothing changes.
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		assertIdleLines(gl.frame(renderer));

		// The zone is read on the next frame, so the finger still held at (10, 10) now pulls a
		// line without a new touch.
		setTouchZone("ANYWHERE");
		assertEquals(1, GLRecorder.count(gl.frame(renderer), 'L'));

		// DISABLED drops the held touch and ignores even a fresh one at the globe's centre.
		setTouchZone("DISABLED");
		assertIdleLines(gl.frame(renderer));
		touch(MotionEvent.ACTION_DOWN, 500, 1000);
		assertIdleLines(gl.frame(renderer));
	}

	@Test
	public void scrollingTheHomeScreenEasesTheCameraTowardPlus45Degrees() {
		assertEquals(0.0f, (float) ReflectionHelpers.getField(renderer, "cameraAngle"), 0.0f);
		// Only the x offset and its step change; the angle starts at 0 and must rise on each
		// frame.
		engine.onOffsetsChanged(1.0f, 0.0f, 0.25f, 0.0f, 0, 0);
		float last = 0.0f;
		for (int i = 0; i < 3; i++) {
			gl.frame(renderer);
			final float angle = ReflectionHelpers.getField(renderer, "cameraAngle");
			// A strictly rising angle that stays under 45 shows easing over several frames rather
			// than a jump to the target.
			assertTrue(angle > last && angle < 45.0f);
			last = angle;
		}
	}
}
