package valrarix._engine30;

import android.opengl.GLES20;

/**
 * A render target: a frame buffer object with one colour texture of its size.
 */
public class FrameBuffer {
	final int width, height, glID;
	private final TextureManager.TextureInfo color;

	/**
	 * Throws when the GL can't render into that size and format.
	 */
	public FrameBuffer(final int width, final int height, final int target, final int format) {
		this.width = width;
		this.height = height;
		color = TextureManager.newTexture(width, height, true);
		color.glType = target;
		GLES20.glTexImage2D(target, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, null);
		final int[] id = new int[1];
		GLES20.glGenFramebuffers(1, id, 0);
		glID = id[0];
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, glID);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, target, color.glID, 0);
		final int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) throw new IllegalStateException("Frame buffer incomplete: " + status);
	}

	public TextureManager.TextureInfo getColorTextureData() {
		return color;
	}

	public void bindColorTexture() {
		GL20.gl.glBindTexture(color.glType, color.glID);
	}
}
