package valrarix._engine30;

import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Holds the managers and the render state: target, program, camera and model matrix. Each draw
 * hands the bound program projection * view * model as u_mvp.
 */
public class RenderManager {
	public final ShaderManager shaderManager = new ShaderManager();
	public final TextureManager texManager = new TextureManager();
	public final MeshManager meshManager = new MeshManager();

	private Camera camera;
	private ShaderProgram program;
	private final float[] model = new float[16], viewModel = new float[16], mvp = new float[16];
	private int surfaceWidth, surfaceHeight;

	public RenderManager() {
		Matrix.setIdentityM(model, 0);
	}

	void setSurfaceSize(final int width, final int height) {
		surfaceWidth = width;
		surfaceHeight = height;
	}

	/**
	 * Drops what died with the old GL context and loads the textures again.
	 */
	void contextLost() {
		shaderManager.clear();
		meshManager.clear();
		texManager.reload();
	}

	public void setCamera(final Camera camera) {
		this.camera = camera;
	}

	/**
	 * Renders into the buffer (null: the screen) over its whole size.
	 *
	 * @param clearMask the buffers to clear, 0 for none
	 * @param discard the old contents are not needed: the pass covers the whole target
	 */
	public void bindFrameBuffer(final FrameBuffer fb, int clearMask, final boolean discard) {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fb == null ? 0 : fb.glID);
		GLES20.glViewport(0, 0, fb == null ? surfaceWidth : fb.width, fb == null ? surfaceHeight : fb.height);
		// Clearing spares a tiled GPU reading the old contents back.
		if (discard) clearMask |= GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT;
		if (clearMask != 0) GLES20.glClear(clearMask);
	}

	public void bind(final ShaderProgram program) {
		this.program = program;
		GLES20.glUseProgram(program.glID);
	}

	public void bindTransforms() {
		Matrix.multiplyMM(viewModel, 0, camera.view, 0, model, 0);
		Matrix.multiplyMM(mvp, 0, camera.projection, 0, viewModel, 0);
		program.setTransform(mvp);
	}

	public void matModelIdentity() {
		Matrix.setIdentityM(model, 0);
	}

	public void matModelScale(final float x, final float y, final float z) {
		Matrix.scaleM(model, 0, x, y, z);
	}

	public void matModelSet(final Matrix4 m) {
		System.arraycopy(m.m, 0, model, 0, 16);
	}

	/**
	 * Draws the mesh with the bound program and the current transforms.
	 */
	public void render(final MeshManager.Mesh mesh) {
		bindTransforms();
		mesh.draw(program);
	}
}
