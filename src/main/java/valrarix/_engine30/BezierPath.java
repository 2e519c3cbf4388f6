package valrarix._engine30;

/**
 * A Bezier curve from a start through controlCount control points to an end.
 */
public class BezierPath extends Spline {
	private final Vector3[] points, scratch;

	/**
	 * @param uniform whether the mesh spaces its points evenly along the curve's length
	 */
	public BezierPath(final int controlCount, final boolean uniform) {
		points = new Vector3[controlCount + 2];
		scratch = new Vector3[controlCount + 2];
		for (int i = 0; i < points.length; i++) {
			points[i] = new Vector3();
			scratch[i] = new Vector3();
		}
		mesh.setUniformDisplacement(uniform);
	}

	public void setStart(final float x, final float y, final float z) {
		setPoint(0, x, y, z);
	}

	public void setControl(final int index, final float x, final float y, final float z) {
		setPoint(index + 1, x, y, z);
	}

	public void setEnd(final float x, final float y, final float z) {
		setPoint(points.length - 1, x, y, z);
	}

	private void setPoint(final int index, final float x, final float y, final float z) {
		points[index].set(x, y, z);
		dirty = true;
	}

	@Override
	public int getControlCount() {
		return points.length - 2;
	}

	@Override
	public void getStart(final Vector3 result) {
		result.set(points[0]);
	}

	@Override
	public void getControl(final int index, final Vector3 result) {
		result.set(points[index + 1]);
	}

	@Override
	public void getEnd(final Vector3 result) {
		result.set(points[points.length - 1]);
	}

	@Override
	public void solveForOffset(final float offset, final Vector3 result) {
		reduce(offset);
		Vector3.lerp(result, scratch[1], scratch[0], offset);
	}

	/**
	 * The curve's direction at the offset, unit length.
	 */
	@Override
	public void tangentAtOffset(final float offset, final Vector3 result) {
		reduce(offset);
		Vector3.subtract(result, scratch[1], scratch[0]);
		result.normalize();
	}

	/**
	 * De Casteljau's steps at the offset until two points are left in scratch[0] and scratch[1].
	 */
	private void reduce(final float offset) {
		for (int i = 0; i < points.length; i++) scratch[i].set(points[i]);
		for (int count = points.length; count > 2; count--)
			for (int i = 0; i < count - 1; i++) Vector3.lerp(scratch[i], scratch[i + 1], scratch[i], offset);
	}
}
