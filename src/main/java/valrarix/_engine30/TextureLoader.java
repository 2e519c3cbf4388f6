/*
 * Reads texture bytes for a source name and hands them to a subclass that decodes them into a
 * TextureInfo. Bytes come from the first place that yields them: a mapped raw resource, an opened
 * raw resource, an asset, then a private app file. Any failure while reading or decoding yields
 * null instead of an exception.
 */
package valrarix._engine30;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public abstract class TextureLoader {
	
	
	/**
	 * Suffix for lookup names, joined as "_" + type for resources and "." + type for files.
	 */
	private final String type;
	
	
	public TextureLoader(final String type) {
		this.type = type;
	}
	
	
	public boolean load(final String source, final int id,
			final int[] dimensions, final int[] originalDimensions, final boolean smooth) {
		final TextureManager.TextureInfo ti = load(source, smooth);
		// The size arrays are written only on success; each must hold at least two entries.
		if (ti != null) {
			dimensions[0] = ti.width;
			dimensions[1] = ti.height;
			originalDimensions[0] = ti.originalWidth;
			originalDimensions[1] = ti.originalHeight;
		}
		return ti != null;
	}
	public TextureManager.TextureInfo load(final String source, final boolean smooth) {
		TextureManager.TextureInfo ti = null;
		try {
			final ByteBuffer buffer = read(source);
			ti = load(buffer, smooth);
		} catch (final Exception e) {
		}
		return ti;
	}
	protected abstract TextureManager.TextureInfo load(final ByteBuffer buffer, final boolean smooth);
	
	
	private ByteBuffer read(final String source) throws IOException {
		
		// e.g. source "wall" with type "png" is looked up as resource "wall_png" and later as file
		// "wall.png".
		ByteBuffer buffer = AppContext.mapResourceRaw(source + "_" + this.type);
		if (buffer == null) {
			InputStream is;
			// fall back from raw resource to asset to private app file
			try {
				is = AppContext.openResourceRaw(source + "_" + this.type);
			} catch (final Exception e) {
				final String file = source + "." + this.type;
				try {
					is = AppContext.openAsset(file);
				} catch (final Exception e1) {
					final Context context = AppContext.getContext();
					is = null;
					try {
						is = context.openFileInput(file);
					} catch (final Exception e2) { }
				}
			}
			final byte[] bufferB = AppContext.readAll(is);
			// Copied into a direct buffer rewound to zero, so the decoder reads from its first
			// byte.
			buffer = ByteBuffer.allocateDirect(bufferB.length);
			buffer.put(bufferB);
			((Buffer) buffer).position(0);
			try {
				is.close();
			} catch (final Exception e) { }
		}
		return buffer;
		
	}
	
	
}
