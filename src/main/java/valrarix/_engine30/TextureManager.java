package valrarix._engine30;

import android.opengl.GLES20;

import java.util.HashMap;

/**
 * Textures by name, each loaded by the first loader that can read it: a KTX, else an image. A
 * loaded texture is loaded again after its GL context is lost.
 */
public class TextureManager {
	public static class TextureInfo {
		public int width, height, originalWidth, originalHeight;
		public int glType = GLES20.GL_TEXTURE_2D, glID;
	}

	private final TextureLoader[] loaders = { new TextureLoaderKTX(), new TextureLoaderBitmap() };
	private final HashMap<String, TextureInfo> textures = new HashMap<String, TextureInfo>();
	private final HashMap<String, boolean[]> options = new HashMap<String, boolean[]>();

	/**
	 * The loaded texture of that name, loading it if needed; null when no loader can read it.
	 */
	public TextureInfo loadTextureFromPath(final String name, final boolean mipmap, final boolean smooth) {
		TextureInfo ti = textures.get(name);
		for (int i = 0; ti == null && i < loaders.length; i++) {
			ti = loaders[i].load(name, smooth);
			if (ti != null) {
				if (mipmap) {
					GLES20.glGenerateMipmap(ti.glType);
					GLES20.glTexParameteri(ti.glType, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
				}
				textures.put(name, ti);
				options.put(name, new boolean[] { mipmap, smooth });
			}
		}
		return ti;
	}

	public void unload(final String name) {
		final TextureInfo ti = textures.remove(name);
		options.remove(name);
		if (ti != null) GLES20.glDeleteTextures(1, new int[] { ti.glID }, 0);
	}

	/**
	 * Binds the named texture, or none when it is not loaded.
	 */
	public void bindTextureID(final String name) {
		final TextureInfo ti = textures.get(name);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ti == null ? 0 : ti.glID);
	}

	/**
	 * Loads every texture again into a new GL context.
	 */
	void reload() {
		for (final String name : options.keySet().toArray(new String[0])) {
			final boolean[] o = options.get(name);
			textures.remove(name);
			loadTextureFromPath(name, o[0], o[1]);
		}
	}

	/**
	 * A new bound 2D texture of that size, clamped, filtered linearly when smooth; its pixels are
	 * the caller's to upload.
	 */
	static TextureInfo newTexture(final int width, final int height, final boolean smooth) {
		final TextureInfo ti = new TextureInfo();
		ti.width = ti.originalWidth = width;
		ti.height = ti.originalHeight = height;
		final int[] id = new int[1];
		GLES20.glGenTextures(1, id, 0);
		ti.glID = id[0];
		GLES20.glBindTexture(ti.glType, ti.glID);
		final int filter = smooth ? GLES20.GL_LINEAR : GLES20.GL_NEAREST;
		GLES20.glTexParameteri(ti.glType, GLES20.GL_TEXTURE_MIN_FILTER, filter);
		GLES20.glTexParameteri(ti.glType, GLES20.GL_TEXTURE_MAG_FILTER, filter);
		GLES20.glTexParameteri(ti.glType, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(ti.glType, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		return ti;
	}
}
