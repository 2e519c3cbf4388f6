package valrarix._engine30;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * KTX 1 textures ("ktx"): the header gives the size and GL formats; the first mip level is
 * uploaded, compressed when the header's glType is 0.
 */
public class TextureLoaderKTX extends TextureLoader {
	private static final int HEADER_SIZE = 64;

	public TextureLoaderKTX() {
		super("ktx");
	}

	@Override
	protected TextureManager.TextureInfo load(final ByteBuffer buffer, final boolean smooth) {
		// The endianness field after the 12-byte identifier reads 0x04030201 in the file's order.
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		if (buffer.getInt(12) != 0x04030201) buffer.order(ByteOrder.BIG_ENDIAN);
		final int glType = buffer.getInt(16), glFormat = buffer.getInt(24), glInternalFormat = buffer.getInt(28);
		final int width = buffer.getInt(36), height = buffer.getInt(40);
		final int imageSizeAt = HEADER_SIZE + buffer.getInt(60);
		final int imageSize = buffer.getInt(imageSizeAt);
		((Buffer) buffer).position(imageSizeAt + 4);
		final ByteBuffer image = buffer.slice();
		final TextureManager.TextureInfo ti = TextureManager.newTexture(width, height, smooth);
		if (glType == 0)
			GLES20.glCompressedTexImage2D(ti.glType, 0, glInternalFormat, width, height, 0, imageSize, image);
		else
			GLES20.glTexImage2D(ti.glType, 0, glFormat, width, height, 0, glFormat, glType, image);
		return ti;
	}
}
