/*
 * Builds small engine objects directly, with no Android runtime, and compares their results to
 * values worked out by hand, within 1e-4 per component.
 */
package valrarix.plasmaball_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import valrarix._engine30.BezierPath;
import valrarix._engine30.Camera;
import valrarix._engine30.Matrix4;
import valrarix._engine30.Vector3;
import valrarix._engine30.Vector4;

/** The collision, rotation and curve rules that touches, lines and the camera rest on. */
public class GeometryTest {
	private static void assertVector(final float x, final float y, final float z, final Vector3 v) {
		assertEquals(x, v.x, 1e-4f);
		assertEquals(y, v.y, 1e-4f);
		assertEquals(z, v.z, 1e-4f);
	}

	/**
	 * Starts at (0, y, z) and heads along (dx, dy, 0). The direction need not be unit length: the
	 * first sphere case uses (0, 2, 0) and still expects the hit at y = -1.
	 */
	private static Collision.Ray ray(final float y, final float z, final float dx, final float dy) {
		final Collision.Ray ray = new Collision.Ray();
		ray.position.set(0, y, z);
		ray.direction.set(dx, dy, 0);
		return ray;
	}

	@Test
	public void raysHitTheNearSideOfTheSphereOrTheExitFromInside() {
		final Collision.Sphere sphere = new Collision.Sphere();
		sphere.radius = 1;
		final Vector3 out = new Vector3();
		// The sphere keeps its default position. A ray from y = -4 moving up meets it at y = -1,
		// while a ray from the centre leaves through y = 1.
		assertTrue(Collision.collide(out, sphere, ray(-4, 0, 0, 2)));
		assertVector(0, -1, 0, out);
		assertTrue(Collision.collide(out, sphere, ray(0, 0, 0, 1)));
		assertVector(0, 1, 0, out);
		assertFalse("passes above", Collision.collide(out, sphere, ray(-4, 2, 0, 1)));
		assertFalse("behind the ray", Collision.collide(out, sphere, ray(4, 0, 0, 1)));
	}

	@Test
	public void raysHitThePlaneOnlyAheadAndNotAlongIt() {
		final Collision.Plane plane = new Collision.Plane();
		plane.position.set(0, -0.45f, 0);
		plane.normal.set(0, -1, 0);
		final Vector3 out = new Vector3();
		// From (0, -4, 0) along (0.5, 1, 0), the ray reaches y = -0.45 after t = 3.55, so x = 0.5
		// * 3.55 = 1.775. A ray along x never meets the plane, and one that starts above it moving
		// up heads away from it.
		assertTrue(Collision.collide(out, plane, ray(-4, 0, 0.5f, 1)));
		assertVector(1.775f, -0.45f, 0, out);
		assertFalse(Collision.collide(out, plane, ray(-4, 0, 1, 0)));
		assertFalse(Collision.collide(out, plane, ray(0, 0, 0, 1)));
	}

	@Test
	public void aLineTurnsFromPlusZOntoItsEndDirection() {
		final PlasmaLine line = new PlasmaLine();
		line.setEnd(1, -2, 0.5f);
		line.setActive(true);
		line.update(0.01f);
		final Vector4 z = new Vector4(0, 0, 1, 0);
		// The matrix is private, so it is read by reflection. +Z as a direction (w = 0) should
		// come out as the end point divided by its length, sqrt(5.25).
		Matrix4.vec4Multiply(z, z, ReflectionHelpers.<Matrix4>getField(line, "orientationMatrix"));
		final float length = (float) Math.sqrt(1 + 4 + 0.25f);
		assertVector(1 / length, -2 / length, 0.5f / length, new Vector3(z.x, z.y, z.z));
		assertTrue("faces a camera looking along +Y", line.isFacing(new Vector3(0, 1, 0)));
	}

	@Test
	public void theGlobeAndTheCameraTurnTheSameWayAboutZ() {
		final Matrix4 rotation = new Matrix4(), inverse = new Matrix4();
		rotation.createRotation(30, 0, 0, 1);
		final Vector4 v = new Vector4(0, -4, 1, 1);
		Matrix4.vec4Multiply(v, v, rotation);
		final Vector3 camera = new Vector3(0, -4, 1);
		camera.rotateAroundZ(30);
		// With the angle in degrees, (0, -4) turns to (4 sin 30, -4 cos 30) = (2, -3.4641), and z
		// stays 1.
		assertVector(2, -3.4641f, 1, camera);
		assertVector(camera.x, camera.y, camera.z, new Vector3(v.x, v.y, v.z));
		Matrix4.invert(inverse, rotation);
		Matrix4.vec4Multiply(v, v, inverse);
		assertVector(0, -4, 1, new Vector3(v.x, v.y, v.z));
	}

	@Test
	public void aBezierPathRunsFromStartThroughItsControlsToEnd() {
		final BezierPath path = new BezierPath(1, true);
		path.setStart(0, 0, 0);
		path.setControl(0, 1, 2, 0);
		path.setEnd(2, 0, 0);
		final Vector3 out = new Vector3();
		// With one control the path is quadratic, so at 0.25 it is 2 * 0.25 * 0.75 * (1, 2) +
		// 0.0625 * (2, 0) = (0.5, 0.75).
		path.solveForOffset(0.25f, out);
		assertVector(0.5f, 0.75f, 0, out);
		// The derivative at 0.5 is (2, 0, 0), so the tangent is expected at unit length.
		path.tangentAtOffset(0.5f, out);
		assertVector(1, 0, 0, out);
		// A control on the line from start to end makes the path straight, so its length must be
		// recomputed as 2.
		path.setControl(0, 1, 0, 0);
		assertEquals("the length follows a moved control", 2, path.getLength(), 1e-4f);
	}

	@Test
	public void theCameraShowsTheSizeItsFieldOfViewIsMadeFor() {
		final Camera camera = new Camera(1);
		camera.setAspectRatio(0.5f);
		// The field of view is derived for a height of 2.15 at distance 4 and must give that
		// height back.
		camera.setLensPerspective(Camera.fovForSizeAtDistance(2.15f, 4), 0.2f, 30);
		assertEquals(2.15f, camera.getFOVVerticalSize(4), 1e-4f);
		// A portrait view keeps the circular field across its width.
		camera.setLensPerspective(Camera.fovCircularToVertical(50, 0.5f), 0.2f, 30);
		// At distance 1, a 50-degree horizontal field spans 2 tan 25 degrees.
		assertEquals(2 * (float) Math.tan(Math.toRadians(25)), camera.getFOVHorizontalSize(1), 1e-4f);
	}
}
