package valrarix._engine30;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * The application context the engine reads its resources through; services and activities set it
 * before anything else of the engine runs.
 */
public class AppContext {
	private static Context context;

	public static void setContext(final Context c) {
		context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * The id of the app's resource of that name and type ("raw", "string", "layout", "id"), or 0.
	 */
	public static int getIdentifier(final String name, final String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * The whole raw resource in a direct buffer, or null when there is no raw resource of that name.
	 */
	public static ByteBuffer mapResourceRaw(final String name) throws IOException {
		if (getIdentifier(name, "raw") == 0) return null;
		final byte[] bytes;
		try (InputStream is = openResourceRaw(name)) {
			bytes = readAll(is);
		}
		final ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
		buffer.put(bytes);
		((Buffer) buffer).position(0);
		return buffer;
	}

	/**
	 * The rest of the stream, read to its end however few bytes each read gives.
	 */
	static byte[] readAll(final InputStream is) throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final byte[] chunk = new byte[8192];
		for (int n; (n = is.read(chunk)) > 0; ) bytes.write(chunk, 0, n);
		return bytes.toByteArray();
	}

	/**
	 * Throws Resources.NotFoundException when there is no raw resource of that name.
	 */
	public static InputStream openResourceRaw(final String name) {
		return context.getResources().openRawResource(getIdentifier(name, "raw"));
	}

	public static InputStream openAsset(final String name) throws IOException {
		return context.getAssets().open(name);
	}
}
