package valrarix._engine30;

import android.opengl.Matrix;

/**
 * A perspective camera: view and projection matrices for the RenderManager. Angles are degrees.
 */
public class Camera {
	final float[] view = new float[16];
	final float[] projection = new float[16];
	private float aspectRatio = 1.0f;
	private float fovVertical = 45.0f;

	/**
	 * @param id the caller's number for this camera; one camera serves one view.
	 */
	public Camera(final int id) {
		Matrix.setIdentityM(view, 0);
		Matrix.setIdentityM(projection, 0);
	}

	/**
	 * Width over height; takes effect with the next setLensPerspective.
	 */
	public void setAspectRatio(final float aspectRatio) {
		this.aspectRatio = aspectRatio;
	}

	public void setLensPerspective(final float fovVertical, final float near, final float far) {
		this.fovVertical = fovVertical;
		Matrix.perspectiveM(projection, 0, fovVertical, aspectRatio, near, far);
	}

	public void setPositionAndLook(final float eyeX, final float eyeY, final float eyeZ,
			final float centreX, final float centreY, final float centreZ,
			final float upX, final float upY, final float upZ) {
		Matrix.setLookAtM(view, 0, eyeX, eyeY, eyeZ, centreX, centreY, centreZ, upX, upY, upZ);
	}

	/**
	 * The width of the view at that distance from the camera.
	 */
	public float getFOVHorizontalSize(final float distance) {
		return getFOVVerticalSize(distance) * aspectRatio;
	}

	/**
	 * The height of the view at that distance from the camera.
	 */
	public float getFOVVerticalSize(final float distance) {
		return 2.0f * distance * (float) Math.tan(Math.toRadians(fovVertical) / 2.0);
	}

	/**
	 * The field of view that shows size at that distance.
	 */
	public static float fovForSizeAtDistance(final float size, final float distance) {
		return (float) Math.toDegrees(2.0 * Math.atan(size / 2.0 / distance));
	}

	/**
	 * The vertical field of view for a view whose shorter side spans fov: a portrait view
	 * (aspect below 1) widens vertically so that its width keeps fov.
	 */
	public static float fovCircularToVertical(final float fov, final float aspectRatio) {
		if (aspectRatio >= 1.0f) return fov;
		return (float) Math.toDegrees(2.0 * Math.atan(Math.tan(Math.toRadians(fov) / 2.0) / aspectRatio));
	}
}
