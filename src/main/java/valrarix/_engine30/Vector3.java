/*
 * A mutable three-float vector. Its instance methods change it in place, and its static helpers
 * write into an out vector the caller supplies, so callers can reuse objects rather than allocate
 * new ones. The interpolation delegates to Utility.lerp for each component.
 */
package valrarix._engine30;

public class Vector3 {
	public float x, y, z;

	public Vector3() {
	}

	public Vector3(final float x, final float y, final float z) {
		set(x, y, z);
	}

	public void set(final float x, final float y, final float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void set(final Vector3 v) {
		set(v.x, v.y, v.z);
	}

	public void add(final Vector3 v) {
		add(v.x, v.y, v.z);
	}

	public void add(final float x, final float y, final float z) {
		this.x += x;
		this.y += y;
		this.z += z;
	}

	public void multiply(final float f) {
		x *= f;
		y *= f;
		z *= f;
	}

	/**
	 * A zero vector stays zero.
	 */
	public void normalize() {
		// The length is the square root of the dot product with itself; e.g. (3, 4, 0) has length
		// 5 and is scaled by 0.2 to (0.6, 0.8, 0).
		final float length = (float) Math.sqrt(dotProduct(this, this));
		if (length > 0.0f) multiply(1.0f / length);
	}

	/**
	 * Turns the vector counter-clockwise about +Z, seen from above.
	 */
	public void rotateAroundZ(final float degrees) {
		final double radians = Math.toRadians(degrees);
		// E.g. 90 degrees gives c near 0 and s of 1, which turns (1, 0, 0) into (0, 1, 0).
		final float c = (float) Math.cos(radians), s = (float) Math.sin(radians);
		set(x * c - y * s, x * s + y * c, z);
	}

	public float dotProduct(final Vector3 v) {
		return dotProduct(this, v);
	}

	public static float dotProduct(final Vector3 a, final Vector3 b) {
		return a.x * b.x + a.y * b.y + a.z * b.z;
	}

	public static void subtract(final Vector3 out, final Vector3 a, final Vector3 b) {
		// Each difference is computed before set writes, so out may also be a or b here.
		out.set(a.x - b.x, a.y - b.y, a.z - b.z);
	}

	/**
	 * out may be a or b.
	 */
	public static void crossProduct(final Vector3 out, final Vector3 a, final Vector3 b) {
		// All three components are worked out from a and b before set writes any of them, which is
		// why out may alias an input.
		out.set(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
	}

	public static float distanceBetween(final Vector3 a, final Vector3 b) {
		final float dx = a.x - b.x, dy = a.y - b.y, dz = a.z - b.z;
		return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	/**
	 * b at t = 0, a at t = 1, like Utility.lerp.
	 */
	public static void lerp(final Vector3 out, final Vector3 a, final Vector3 b, final float t) {
		out.set(Utility.lerp(a.x, b.x, t), Utility.lerp(a.y, b.y, t), Utility.lerp(a.z, b.z, t));
	}
}
