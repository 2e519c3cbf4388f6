package valrarix._engine30;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * Stands in for GL20.gl in tests: records the draws a frame makes, and plays the GL thread's part
 * on a renderer (Robolectric's GLSurfaceView never calls it).
 */
class GLRecorder extends GL20 {
	/** One letter a draw: L a line strip, T triangles. */
	final StringBuilder draws = new StringBuilder();
	float lineWidth;
	/** The last vertex data uploaded through GL20 (a plasma line's path). */
	float[] lastBuffer;

	static GLRecorder install() {
		final GLRecorder recorder = new GLRecorder();
		GL20.gl = recorder;
		return recorder;
	}

	static void newContext(final BaseRenderer renderer, final int width, final int height) {
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, width, height);
	}

	String frame(final BaseRenderer renderer) {
		draws.setLength(0);
		renderer.onDrawFrame(null);
		return draws.toString();
	}

	static int count(final String draws, final char kind) {
		return draws.length() - draws.replace(String.valueOf(kind), "").length();
	}

	@Override
	public void glLineWidth(final float width) {
		lineWidth = width;
	}

	@Override
	public void glDrawArrays(final int mode, final int first, final int count) {
		draws.append(mode == GLES20.GL_LINE_STRIP ? 'L' : mode == GLES20.GL_TRIANGLES ? 'T' : '?');
	}

	@Override
	public void glBufferData(final int target, final int size, final Buffer data, final int usage) {
		final FloatBuffer floats = ((FloatBuffer) data).duplicate();
		floats.position(0);
		lastBuffer = new float[floats.remaining()];
		floats.get(lastBuffer);
	}
}
