package valrarix._engine30;

/**
 * A separable blur: a horizontal pass into one buffer of its size, then a vertical pass into a
 * second, with the program "post_blur_<samples>" (raw post_pass_vs and post_blur_<samples>_ps).
 */
public class RenderPostBlur {
	private final int width, height;
	private int sampleCount = 7;
	private float blurSize = 1.0f;
	private FrameBuffer horizontal, vertical;

	public RenderPostBlur(final int width, final int height) {
		this.width = width;
		this.height = height;
	}

	public void setSampleCount(final int sampleCount) {
		this.sampleCount = sampleCount;
	}

	/**
	 * The distance between two taps, in pixels of the blur's buffers.
	 */
	public void setBlurSize(final float blurSize) {
		this.blurSize = blurSize;
	}

	public void reload(final RenderManager rm) {
		final String name = programName();
		rm.shaderManager.createProgram(name, "post_pass_vs", name + "_ps");
		horizontal = new FrameBuffer(width, height, GL20.GL_TEXTURE_2D, GL20.GL_RGBA);
		vertical = new FrameBuffer(width, height, GL20.GL_TEXTURE_2D, GL20.GL_RGBA);
	}

	public void process(final RenderManager rm, final TextureManager.TextureInfo source) {
		final ShaderProgram sp = rm.shaderManager.getProgram(programName());
		pass(rm, sp, source, horizontal, blurSize / width, 0.0f);
		pass(rm, sp, horizontal.getColorTextureData(), vertical, 0.0f, blurSize / height);
	}

	public void bindResult() {
		vertical.bindColorTexture();
	}

	private void pass(final RenderManager rm, final ShaderProgram sp, final TextureManager.TextureInfo source,
			final FrameBuffer target, final float stepX, final float stepY) {
		rm.bindFrameBuffer(target, 0, true);
		rm.bind(sp);
		sp.setSample(15, 0);
		sp.setUniform(16, stepX, stepY, 0.0f);
		GL20.gl.glBindTexture(source.glType, source.glID);
		rm.render(rm.meshManager.getMeshByName("plane_rendertarget"));
	}

	private String programName() {
		return "post_blur_" + sampleCount;
	}
}
