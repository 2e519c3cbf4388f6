package valrarix._engine30;

import android.opengl.Matrix;

/**
 * A 4x4 matrix in OpenGL's column-major order.
 */
public class Matrix4 {
	public final float[] m = new float[16];

	public Matrix4() {
		Matrix.setIdentityM(m, 0);
	}

	/**
	 * A rotation by degrees, counter-clockwise about the axis (normalised here; a zero axis with a
	 * zero angle gives the identity).
	 */
	public void createRotation(final float degrees, float x, float y, float z) {
		final float length = (float) Math.sqrt(x * x + y * y + z * z);
		if (length > 0.0f) {
			x /= length;
			y /= length;
			z /= length;
		}
		final double radians = Math.toRadians(degrees);
		final float c = (float) Math.cos(radians), s = (float) Math.sin(radians), t = 1.0f - c;
		Matrix.setIdentityM(m, 0);
		m[0] = t * x * x + c;
		m[1] = t * x * y + s * z;
		m[2] = t * x * z - s * y;
		m[4] = t * x * y - s * z;
		m[5] = t * y * y + c;
		m[6] = t * y * z + s * x;
		m[8] = t * x * z + s * y;
		m[9] = t * y * z - s * x;
		m[10] = t * z * z + c;
	}

	public void createRotation(final float degrees, final Vector3 axis) {
		createRotation(degrees, axis.x, axis.y, axis.z);
	}

	public static void invert(final Matrix4 out, final Matrix4 in) {
		Matrix.invertM(out.m, 0, in.m, 0);
	}

	/**
	 * out = m * in; out may be in.
	 */
	public static void vec4Multiply(final Vector4 out, final Vector4 in, final Matrix4 m) {
		final float[] e = m.m;
		final float x = in.x, y = in.y, z = in.z, a = in.a;
		out.x = e[0] * x + e[4] * y + e[8] * z + e[12] * a;
		out.y = e[1] * x + e[5] * y + e[9] * z + e[13] * a;
		out.z = e[2] * x + e[6] * y + e[10] * z + e[14] * a;
		out.a = e[3] * x + e[7] * y + e[11] * z + e[15] * a;
	}
}
