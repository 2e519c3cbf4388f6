/*
 * Starts the dream service under Robolectric, attaches it to an activity's window, and checks that
 * its GL view is the content view's first child and is full screen. It then drives the renderer by
 * hand through GLRecorder and confirms that one frame creates the globe_lit program, holds a
 * background 32 pixels high and draws line strips.
 */
package valrarix._engine30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import valrarix.plasmaball_free.DreamService;
import valrarix.plasmaball_free.IsolatedRenderer;

@RunWith(RobolectricTestRunner.class)
public class DreamServiceTest {
	@Test
	public void theDreamShowsTheGlobeFullScreen() {
		// Installed before the service starts, so GL20 calls made during setup already go to the
		// recorder.
		final GLRecorder gl = GLRecorder.install();
		final DreamService dream = Robolectric.setupService(DreamService.class);
		// The system shows a dream in the window of an activity it starts for it, then tells the
		// dream that it is attached.
		ReflectionHelpers.setField(dream, "mWindow", Robolectric.setupActivity(Activity.class).getWindow());
		dream.onAttachedToWindow();

		final GLSurfaceView view = ((BaseDreamService) dream).view;
		assertSame(view, ((ViewGroup) dream.getWindow().findViewById(android.R.id.content)).getChildAt(0));
		assertTrue(dream.isFullscreen());
		final IsolatedRenderer renderer = ReflectionHelpers.getField(view, "mRenderer");
		// Robolectric never runs the GL thread, so surface creation and sizing are played on the
		// renderer before the first frame is recorded.
		GLRecorder.newContext(renderer, 1920, 1080);
		final String draws = gl.frame(renderer);
		assertTrue(renderer.rm.shaderManager.isProgram("globe_lit"));
		// Once a texture is loaded, loadTextureFromPath returns the cached entry, so this call
		// only reads its size.
		assertEquals(32, renderer.rm.texManager.loadTextureFromPath("bg_spacebodies_nomip", false, true).height);
		assertTrue(GLRecorder.count(draws, 'L') > 0);
	}
}
