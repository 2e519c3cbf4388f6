package valrarix._engine30;

import android.opengl.GLSurfaceView;
import android.service.dreams.DreamService;

/**
 * A daydream that shows a renderer full screen in a GLSurfaceView.
 */
public abstract class BaseDreamService extends DreamService {
	GLSurfaceView view;

	protected abstract BaseRenderer createRenderer();

	@Override
	public void onCreate() {
		super.onCreate();
		AppContext.setContext(this);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		setFullscreen(true);
		final BaseRenderer renderer = createRenderer();
		view = new GLSurfaceView(this);
		view.setEGLContextClientVersion(2);
		view.setEGLConfigChooser(renderer.createConfigChooser());
		view.setRenderer(renderer);
		setContentView(view);
	}

	/**
	 * The view stops its GL thread as it leaves the window.
	 */
	@Override
	public void onDetachedFromWindow() {
		view.onPause();
		view = null;
		super.onDetachedFromWindow();
	}
}
