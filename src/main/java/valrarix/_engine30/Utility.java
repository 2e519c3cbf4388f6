package valrarix._engine30;

import android.content.SharedPreferences;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class Utility {
	/**
	 * Screen x in pixels to -1 (left edge) .. 1 (right edge).
	 */
	public static float normalizeTouchX(final float x, final int width) {
		return 2.0f * x / width - 1.0f;
	}

	/**
	 * Screen y in pixels to 1 (top edge) .. -1 (bottom edge): up is positive.
	 */
	public static float normalizeTouchY(final float y, final int height) {
		return 1.0f - 2.0f * y / height;
	}

	/**
	 * The default is the string resource named defaultName. A stored value that is empty or no
	 * number gives the default.
	 */
	public static float getFloat(final SharedPreferences prefs, final String key, final String defaultName) {
		final String def = getDefault(defaultName);
		try {
			return Float.parseFloat(prefs.getString(key, def));
		} catch (final NumberFormatException e) {
			return Float.parseFloat(def);
		}
	}

	public static int getInt(final SharedPreferences prefs, final String key, final String defaultName) {
		return Math.round(getFloat(prefs, key, defaultName));
	}

	public static String getString(final SharedPreferences prefs, final String key, final String defaultName) {
		return prefs.getString(key, getDefault(defaultName));
	}

	public static boolean getBoolean(final SharedPreferences prefs, final String key, final String defaultName) {
		return prefs.getBoolean(key, Boolean.parseBoolean(getDefault(defaultName)));
	}

	private static String getDefault(final String defaultName) {
		return AppContext.getContext().getString(AppContext.getIdentifier(defaultName, "string"));
	}

	/**
	 * b at t = 0, a at t = 1.
	 */
	public static float lerp(final float a, final float b, final float t) {
		return b + (a - b) * t;
	}

	/**
	 * Eases 0..1 in and out (smoothstep).
	 */
	public static float lerpSmooth(final float t) {
		return t * t * (3.0f - 2.0f * t);
	}

	public static IntBuffer newIntBuffer(final int count) {
		return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
	}

	public static FloatBuffer newFloatBuffer(final int count) {
		return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}
}
