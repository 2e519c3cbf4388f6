package valrarix._engine30;

import android.graphics.Color;

public class Vector4 {
	public float x, y, z, a;

	public Vector4() {
	}

	public Vector4(final float x, final float y, final float z, final float a) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.a = a;
	}

	public void set(final Vector4 v) {
		x = v.x;
		y = v.y;
		z = v.z;
		a = v.a;
	}

	/**
	 * Reads a colour string ("#RRGGBB" or "#AARRGGBB") into red, green, blue, alpha, each mapped
	 * from 0..255 into min..max. A string that is no colour leaves the vector as it was.
	 */
	public void set(final String colour, final float min, final float max) {
		final int c;
		try {
			c = Color.parseColor(colour);
		} catch (final RuntimeException e) {
			return;
		}
		final float scale = (max - min) / 255.0f;
		x = min + Color.red(c) * scale;
		y = min + Color.green(c) * scale;
		z = min + Color.blue(c) * scale;
		a = min + Color.alpha(c) * scale;
	}

	/**
	 * b at t = 0, a at t = 1, like Utility.lerp.
	 */
	public static void lerp(final Vector4 out, final Vector4 a, final Vector4 b, final float t) {
		out.x = Utility.lerp(a.x, b.x, t);
		out.y = Utility.lerp(a.y, b.y, t);
		out.z = Utility.lerp(a.z, b.z, t);
		out.a = Utility.lerp(a.a, b.a, t);
	}
}
