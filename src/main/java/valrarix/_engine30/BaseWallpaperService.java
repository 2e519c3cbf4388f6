package valrarix._engine30;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * A live wallpaper whose engines each render a new renderer through a GLSurfaceView on the
 * engine's own surface.
 */
public abstract class BaseWallpaperService<T extends BaseRenderer> extends WallpaperService {
	protected abstract T createRenderer();

	@Override
	public void onCreate() {
		super.onCreate();
		AppContext.setContext(this);
	}

	@Override
	public Engine onCreateEngine() {
		return new RendererEngine();
	}

	public class RendererEngine extends Engine {
		T renderer;
		private EngineView view;

		@Override
		public void onCreate(final SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			renderer = createRenderer();
			view = new EngineView();
			view.setEGLContextClientVersion(2);
			view.setEGLConfigChooser(renderer.createConfigChooser());
			view.setRenderer(renderer);
			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			view.destroy();
		}

		@Override
		public void onVisibilityChanged(final boolean visible) {
			if (visible) view.onResume();
			else view.onPause();
		}

		@Override
		public void onOffsetsChanged(final float xOffset, final float yOffset, final float xStep, final float yStep,
				final int xPixels, final int yPixels) {
			renderer.onOffsetsChanged(xOffset, yOffset);
		}

		/**
		 * Hands every pointer to the renderer: the pointer that the action is about with the
		 * action, the others as moves.
		 */
		@Override
		public void onTouchEvent(final MotionEvent event) {
			final int action = event.getActionMasked();
			final boolean onePointer = action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP;
			for (int i = 0; i < event.getPointerCount(); i++) {
				final int state = onePointer && i != event.getActionIndex() ? MotionEvent.ACTION_MOVE : action;
				renderer.onMultiTouch(event.getX(i), event.getY(i), state, event.getPointerId(i));
			}
		}

		/**
		 * Draws on the engine's surface: the engine hands its surface callbacks to the view, which
		 * registers itself on the holder it is given.
		 */
		private class EngineView extends GLSurfaceView {
			EngineView() {
				super(BaseWallpaperService.this);
			}

			@Override
			public SurfaceHolder getHolder() {
				return getSurfaceHolder();
			}

			void destroy() {
				onDetachedFromWindow();
			}
		}
	}
}
