/*
 * Wraps a few GLES20 calls and constants behind one shared instance, so engine code calls GL20.gl
 * rather than GLES20 directly; each method forwards its arguments unchanged and, like GLES20, acts
 * on the GL context current on the calling thread.
 */
package valrarix._engine30;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.IntBuffer;

/**
 * The GL ES 2 calls the engine's users make, through one instance over android.opengl.GLES20.
 */
public class GL20 {
	/**
	 * Not final: the shared instance can be replaced, and every caller reaching it through GL20.gl
	 * then uses the replacement.
	 */
	public static GL20 gl = new GL20();

	/**
	 * Same values as the GLES20 constants, so callers can pass them to these methods or to GLES20.
	 */
	public static final int GL_BLEND = GLES20.GL_BLEND;
	public static final int GL_CULL_FACE = GLES20.GL_CULL_FACE;
	public static final int GL_TEXTURE_2D = GLES20.GL_TEXTURE_2D;
	public static final int GL_RGBA = GLES20.GL_RGBA;
	public static final int GL_ONE = GLES20.GL_ONE;
	public static final int GL_SRC_ALPHA = GLES20.GL_SRC_ALPHA;
	public static final int GL_ONE_MINUS_SRC_ALPHA = GLES20.GL_ONE_MINUS_SRC_ALPHA;
	public static final int GL_COLOR_BUFFER_BIT = GLES20.GL_COLOR_BUFFER_BIT;

	public void glDisable(final int cap) {
		GLES20.glDisable(cap);
	}

	public void glEnable(final int cap) {
		GLES20.glEnable(cap);
	}

	public void glClearColor(final float r, final float g, final float b, final float a) {
		GLES20.glClearColor(r, g, b, a);
	}

	public void glBlendFunc(final int sfactor, final int dfactor) {
		GLES20.glBlendFunc(sfactor, dfactor);
	}

	public void glBindTexture(final int target, final int texture) {
		GLES20.glBindTexture(target, texture);
	}

	public void glLineWidth(final float width) {
		GLES20.glLineWidth(width);
	}

	public void glDrawArrays(final int mode, final int first, final int count) {
		GLES20.glDrawArrays(mode, first, count);
	}

	public boolean glIsBuffer(final int buffer) {
		return GLES20.glIsBuffer(buffer);
	}

	/**
	 * Writes n new buffer names into buffers, starting at its current position.
	 */
	public void glGenBuffers(final int n, final IntBuffer buffers) {
		GLES20.glGenBuffers(n, buffers);
	}

	public void glBindBuffer(final int target, final int buffer) {
		GLES20.glBindBuffer(target, buffer);
	}

	public void glBufferData(final int target, final int size, final Buffer data, final int usage) {
		GLES20.glBufferData(target, size, data, usage);
	}
}
