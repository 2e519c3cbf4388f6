package valrarix._engine30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.service.wallpaper.WallpaperService.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import valrarix.plasmaball_free.IsolatedRenderer;
import valrarix.plasmaball_free.R;
import valrarix.plasmaball_free.WallpaperService;

@RunWith(RobolectricTestRunner.class)
public class WallpaperServiceTest {
	/** Starts the wallpaper's engine as Android does, with the GL thread's start played too. */
	static Engine startWallpaper(final int width, final int height) {
		final Engine engine = Robolectric.setupService(WallpaperService.class).onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, width, height);
		engine.onVisibilityChanged(true);
		GLRecorder.newContext(renderer(engine), width, height);
		return engine;
	}

	static IsolatedRenderer renderer(final Engine engine) {
		return (IsolatedRenderer) ((BaseWallpaperService<?>.RendererEngine) engine).renderer;
	}

	@Test
	public void rendersTheGlobeAndRendersAgainInANewContext() {
		final GLRecorder gl = GLRecorder.install();
		final IsolatedRenderer renderer = renderer(startWallpaper(1080, 1920));
		final int idle = Integer.parseInt(AppContext.getContext().getString(R.string.pref_plasma_count_idle_def));

		String draws = gl.frame(renderer);
		for (final String program : new String[] { "simple", "post_pass", "globe_textured", "globe_lit",
				"emitter_black", "plasma", "plasma_cap", "curvedpath", "post_blur_7" })
			assertTrue(program, renderer.rm.shaderManager.isProgram(program));
		TextureManager.TextureInfo background = renderer.rm.texManager.loadTextureFromPath("bg_spacebodies_nomip", false, true);
		assertEquals(64, background.width);
		assertEquals(32, background.height);
		// Idle lines as strips of width 2, each with its cap; the emitter; the blur's two passes;
		// the background, the screen pass and the globe's six layers.
		assertEquals(idle, GLRecorder.count(draws, 'L'));
		assertEquals(2.0f, gl.lineWidth, 0.0f);
		assertEquals(idle + 1 + 2 + 2 + 6, GLRecorder.count(draws, 'T'));

		final int oldTexture = background.glID;
		GLRecorder.newContext(renderer, 1920, 1080);
		assertEquals(draws.length(), gl.frame(renderer).length());
		background = renderer.rm.texManager.loadTextureFromPath("bg_spacebodies_nomip", false, true);
		assertNotEquals(oldTexture, background.glID);
		assertEquals(64, background.width);
	}

	@Test
	public void aPathShowsANewControlColourOnItsNextFrame() {
		final GLRecorder gl = new GLRecorder() {
			@Override
			public boolean glIsBuffer(final int buffer) {
				return true; // the path's buffer lives on, as on a device
			}
		};
		final RenderManager rm = renderer(startWallpaper(1080, 1920)).rm;
		rm.setCamera(new Camera(1));
		GL20.gl = gl;
		final BezierPath path = new BezierPath(1, false);
		path.mesh.render(rm);
		path.mesh.setControlPathColor(new Vector4(1, 0, 0, 1));
		path.mesh.render(rm);
		// The path's ten points come first; the start point's colour follows its position.
		assertEquals(1, gl.lastBuffer[10 * 8 + 3], 0);
		assertEquals(0, gl.lastBuffer[10 * 8 + 5], 0);
	}
}
