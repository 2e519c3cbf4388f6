/*
 * Random helpers over one shared static Random: a uniform float in a range, and points scattered
 * in a spherical shell.
 */
package valrarix._engine30;

import java.util.Random;

public class GlobalRand {
	private static final Random random = new Random();

	/**
	 * Uniform in [min, max).
	 */
	public static float floatRange(final float min, final float max) {
		return min + random.nextFloat() * (max - min);
	}

	/**
	 * Points in the shell between two radii around a centre, in uniformly random directions.
	 */
	public static class DomainSphere {
		private final Vector3 centre = new Vector3();
		private final float rMin, rMax;

		public DomainSphere(final Vector3 centre, final float rMin, final float rMax) {
			this.centre.set(centre);
			this.rMin = rMin;
			this.rMax = rMax;
		}

		public void generate(final Vector3 out) {
			// A uniform z with a uniform angle gives a uniform direction on the unit sphere; the
			// ring radius keeps it unit length, e.g. z = 0.6 gives ring 0.8.
			final float z = floatRange(-1.0f, 1.0f);
			final double angle = floatRange(0.0f, (float) (2.0 * Math.PI));
			final float ring = (float) Math.sqrt(1.0f - z * z);
			out.set(ring * (float) Math.cos(angle), ring * (float) Math.sin(angle), z);
			out.multiply(floatRange(rMin, rMax));
			out.add(centre);
		}
	}
}
