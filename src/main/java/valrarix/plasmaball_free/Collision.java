package valrarix.plasmaball_free;

import valrarix._engine30.Vector3;

public class Collision {
	/**
	 * Shared scratch vector, so neither collide method is reentrant or thread-safe.
	 */
	private static final Vector3 scratch = new Vector3();

	public static class Ray {
		public final Vector3 position = new Vector3();
		public final Vector3 direction = new Vector3();
	}

	public static class Plane {
		public final Vector3 position = new Vector3();
		public final Vector3 normal = new Vector3();
	}

	public static class Sphere {
		public final Vector3 position = new Vector3();
		public float radius;
	}


	/**
	 * Gets the point of intersection with the ray on the plane.
	 * 
	 * @param out The point of intersection with the ray on the plane.
	 * @return If there is an intersection or not.
	 */
	public static boolean collide(Vector3 out, Plane plane, Ray ray) {
		float denominator = Vector3.dotProduct(plane.normal, ray.direction);

		// The ray is parallel to the plane.
		if (Math.abs(denominator) < .0001f)
			return false;

		Vector3.subtract(scratch, plane.position, ray.position);
		float numerator = Vector3.dotProduct(scratch, plane.normal);

		float t = numerator/denominator;
		// Hits behind the ray origin are rejected. t is measured in units of the direction length.
		if (t < 0)
			return false;

		out.set(ray.direction);
		out.multiply(t);
		out.add(ray.position);

		return true;
	}

	/**
	 * Gets the closest point of intersection with the ray on the sphere,
	 * by solving direction*t + position = radius
	 *            dot(direction, direction) * t^2
	 *          + 2 * dot(direction, position - sphere.position) * t
	 *          + ( dot(position - sphere.position, position - sphere.position) - sphere.radius^2)
	 * 
	 * Solved using the quadratic formula:
	 *   result = -b +/- sqrt(b^2 - 4ac)) / 2a
	 * 
	 * @param out The closest point of intersection with the ray on the sphere.
	 * @return If there is an intersection or not.
	 */
	public static boolean collide(Vector3 out, Sphere sphere, Ray ray) {
		float t0, t1;
		float a, b, c;

		a = Vector3.dotProduct(ray.direction, ray.direction);
		Vector3.subtract(scratch, ray.position, sphere.position);
		c = Vector3.dotProduct(scratch, scratch) - sphere.radius*sphere.radius;

		// Doubling scratch makes its dot with direction equal to b.
		scratch.multiply(2);
		b = Vector3.dotProduct(scratch, ray.direction);

		float sqrtResult = b*b - 4*a*c;
		if (sqrtResult < 0)
			return false;

		sqrtResult = (float)Math.sqrt(sqrtResult);
		// q = -(b + sign(b)·sqrt(disc))/2 avoids cancellation. The roots are then q/a and c/q.
		if (b < 0)
			sqrtResult = (-b + sqrtResult)/2;
		else
			sqrtResult = (-b - sqrtResult)/2;

		t0 = sqrtResult/a;
		t1 = c/sqrtResult;

		if (t1 < t0) {
			float temp = t0;
			t0 = t1;
			t1 = temp;
		}

		// Both roots behind the origin means no hit. With the origin inside the sphere t0 < 0, and
		// the exit point t1 is used.
		if (t1 < 0)
			return false;

		out.set(ray.direction);
		out.multiply(t0 < 0 ? t1 : t0);
		out.add(ray.position);

		return true;
	}
}
