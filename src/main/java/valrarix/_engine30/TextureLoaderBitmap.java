/*
 * Decodes encoded image bytes with BitmapFactory, converts the result to an ARGB_8888 copy and
 * uploads its raw pixels into the new bound texture that TextureManager.newTexture creates, then
 * returns that texture's info.
 */
package valrarix._engine30;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Images that BitmapFactory decodes (PNG, JPEG, ...), named with the type "png", uploaded as RGBA.
 */
public class TextureLoaderBitmap extends TextureLoader {
	public TextureLoaderBitmap() {
		super("png");
	}

	@Override
	protected TextureManager.TextureInfo load(final ByteBuffer buffer, final boolean smooth) {
		final byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);
		final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		// The copy guarantees 4 bytes per pixel whatever config the decoder chose, which matches
		// the GL_RGBA, GL_UNSIGNED_BYTE upload below.
		final Bitmap rgba = bitmap.copy(Bitmap.Config.ARGB_8888, false);
		final ByteBuffer pixels = ByteBuffer.allocateDirect(rgba.getByteCount());
		rgba.copyPixelsToBuffer(pixels);
		((Buffer) pixels).position(0);
		final TextureManager.TextureInfo ti = TextureManager.newTexture(rgba.getWidth(), rgba.getHeight(), smooth);
		GLES20.glTexImage2D(ti.glType, 0, GLES20.GL_RGBA, ti.width, ti.height, 0,
				GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
		// GL has copied the pixels by now, so both bitmaps can be freed.
		bitmap.recycle();
		rgba.recycle();
		return ti;
	}
}
