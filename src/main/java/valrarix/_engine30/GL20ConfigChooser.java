/*
 * Gives GLSurfaceView the first EGL config meeting fixed minimum sizes with ES 2 rendering, and
 * throws when none does.
 */
package valrarix._engine30;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks a GL ES 2 capable config with at least RGB 565, with or without a depth buffer.
 */
public class GL20ConfigChooser implements GLSurfaceView.EGLConfigChooser {
	private final int[] attributes;

	public GL20ConfigChooser(final boolean depth) {
		// Sizes are minimums, so deeper colour is accepted; a depth size of 0 sets no depth
		// minimum.
		attributes = new int[] {
				EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
				EGL10.EGL_DEPTH_SIZE, depth ? 16 : 0,
				EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
				EGL10.EGL_NONE };
	}

	@Override
	public EGLConfig chooseConfig(final EGL10 egl, final EGLDisplay display) {
		final EGLConfig[] configs = new EGLConfig[1];
		final int[] count = new int[1];
		// Asks for one match only; a false return or zero count means no config qualifies.
		if (!egl.eglChooseConfig(display, attributes, configs, 1, count) || count[0] == 0)
			throw new IllegalArgumentException("No GL ES 2 config");
		return configs[0];
	}
}
