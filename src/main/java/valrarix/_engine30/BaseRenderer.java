package valrarix._engine30;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A scene that a GLSurfaceView renders on its GL thread. AppContext is set before it is made.
 */
public abstract class BaseRenderer implements GLSurfaceView.Renderer {
	protected final Context context = AppContext.getContext();
	protected final RenderManager rm = new RenderManager();

	private int width = 1, height = 1;
	private boolean contextNew = false;
	private long lastFrameNs = 0;

	public int surfaceWidth() {
		return width;
	}

	public int surfaceHeight() {
		return height;
	}

	/**
	 * Width over height.
	 */
	public float surfaceAspectRatio() {
		return width / (float) height;
	}

	/**
	 * The home screen's scroll position, each 0..1.
	 */
	public void onOffsetsChanged(final float x, final float y) {
	}

	/**
	 * One pointer of a touch event in pixels: its MotionEvent action (ACTION_MOVE for the pointers
	 * that the action is not about) and pointer id.
	 */
	public void onMultiTouch(final float uX, final float uY, final int state, final int id) {
	}

	/**
	 * Frames per second at most.
	 */
	public float getRenderFrequencyMax() {
		return 60.0f;
	}

	protected GL20ConfigChooser createConfigChooser() {
		return new GL20ConfigChooser(true);
	}

	public abstract void onDrawFrame();

	/**
	 * Called with the surface size known, after each new GL context or size change: (re)create
	 * programs and buffers here.
	 */
	public abstract void onContextChanged();

	@Override
	public void onSurfaceCreated(final GL10 unused, final EGLConfig config) {
		contextNew = true;
	}

	@Override
	public void onSurfaceChanged(final GL10 unused, final int width, final int height) {
		this.width = width;
		this.height = height;
		rm.setSurfaceSize(width, height);
		if (contextNew) {
			contextNew = false;
			rm.contextLost();
		}
		onContextChanged();
	}

	@Override
	public void onDrawFrame(final GL10 unused) {
		final long waitNs = lastFrameNs + (long) (1e9f / getRenderFrequencyMax()) - System.nanoTime();
		if (waitNs > 0) SystemClock.sleep(waitNs / 1000000);
		lastFrameNs = System.nanoTime();
		onDrawFrame();
	}
}
