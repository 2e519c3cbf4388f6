/*
 * Describes a curve through a start point, an ordered list of control points and an end point,
 * where subclasses map a parameter offset in 0..1 to a position and a tangent. The base class
 * samples the curve at fixed offsets into a cumulative length table, so that a distance along the
 * curve can be turned back into an offset. The inner Mesh builds a vertex buffer holding the
 * sampled path followed by the control polygon, and draws both with the "curvedpath" shader. The
 * table is rebuilt lazily while dirty is set, and each rebuild marks the mesh for re-upload.
 */
package valrarix._engine30;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public abstract class Spline {

	
	public final Mesh mesh = new Mesh();
	/**
	 * True makes the next update() resample the curve; update clears it, and nothing else in this
	 * class sets it again.
	 */
	protected boolean dirty = true;
	
	
	// input
	public abstract int getControlCount();
	public abstract void getStart(Vector3 result);
	public abstract void getControl(int index, Vector3 result);
	public abstract void getEnd(Vector3 result);
	
	
	// output
	public abstract void solveForOffset(float offset, Vector3 result);
	public abstract void tangentAtOffset(float offset, Vector3 result);
	
	
	
	// utility
	private final int sampleCount = 21;
	/**
	 * 21 samples give 20 equal intervals of 0.05 in offset.
	 */
	private final float sampleInterval = 1.0f / (this.sampleCount - 1);
	private float length = 0.0f;
	/**
	 * Entry i holds the summed chord length from the start to offset i * 0.05, so the entries
	 * never decrease and the last one equals length.
	 */
	private final float[] lengthAtSample = new float[this.sampleCount];
	private final Vector3 scratchVec3a = new Vector3();
	private final Vector3 scratchVec3b = new Vector3();
	public float getLength() {
		this.update();
		return this.length;
	}
	/**
	 * Inverts the length table by linear interpolation inside one interval, e.g. entries 3.0 at
	 * sample 6 and 3.5 at sample 7 turn displacement 3.2 into (6 + 0.4) * 0.05 = 0.32;
	 * displacements outside the curve clamp to 0 or 1.
	 */
	public float offsetAtDisplacement(final float displacement) {
		this.update();
		if (displacement <= 0.0f) return 0.0f;
		if (displacement >= this.getLength()) return 1.0f;
		int sample = 0;
		float lengthPrev = 0.0f;
		float lengthNext = 0.0f;
		// Stops at the first sample whose cumulative length reaches displacement; the clamp above
		// keeps displacement below the last entry, so the loop ends inside the table.
		while (lengthNext < displacement) {
			sample++;
			lengthPrev = lengthNext;
			lengthNext = this.lengthAtSample[sample];
		}
		final float lengthInterval = lengthNext - lengthPrev;
		final float lengthRemainder = displacement - lengthPrev;
		final float interval = lengthRemainder / lengthInterval;
		return (sample - 1 + interval) * this.sampleInterval;
	}
	/**
	 * Length is the sum of straight segments between consecutive samples, so on a curved path it
	 * is a chord approximation.
	 */
	protected void update() {
		if (!this.dirty) return;
		this.dirty = false;
		final Vector3 p0 = this.scratchVec3a;
		final Vector3 p1 = this.scratchVec3b;
		this.length = 0.0f;
		float offset = 0.0f;
		// Sample 0 comes from getStart rather than from solveForOffset(0).
		this.getStart(p0);
		this.lengthAtSample[0] = 0.0f;
		for (int i = 1; i < this.sampleCount; i++) {
			offset += this.sampleInterval;
			this.solveForOffset(offset, p1);
			this.length += Vector3.distanceBetween(p0, p1);
			this.lengthAtSample[i] = this.length;
			// Copying p1 into p0 lets the two scratch vectors serve the whole loop without
			// allocation.
			p0.set(p1);
		}
		// Path points depend on the new lengths in uniform mode, so the vertex buffer must be
		// rebuilt.
		this.mesh.glVBODirty = true;
	}
	
	
	
	
	/**
	 * Holds draw settings and the GPU buffer; it reads the outer spline's points and scratch
	 * fields, so each Mesh belongs to one spline.
	 */
	public class Mesh {
		
		// config
		private static final String shaderName = "curvedpath";
		private int     pathPointCount = 10;
		private int     pathPointWidth = 10;
		private int     pathLineWidth = 2;
		private final Vector4 pathColorStart = new Vector4(1f, 1f, 1f, 1f);
		private final Vector4 pathColorEnd = new Vector4(1f, 1f, 1f, 1f);
		private int     controlPointWidth = 15;
		private int     controlLineWidth = 2;
		private final Vector4 controlPathColor = new Vector4(0f, 0f, 1f, 1f);
		private boolean uniform = false;
		
		// update flag
		private boolean glVBODirty = true;
		
		// render support
		private int glVBOId = 0;
		// position (3) + color (4) + size (1) floats per vertex
		private final int glVBOStride = (3 + 4 + 1) * 4;
		
		// configuration
		public void setUniformDisplacement(final boolean uniform) {
			if (uniform == this.uniform) return;
			this.uniform = uniform;
			this.glVBODirty = true;
		}
		/**
		 * Points are segments plus one, e.g. 9 segments give the default 10 points.
		 */
		public void setPathSegmentsCount(final int segmentsCount) {
			final int pointsCount = segmentsCount + 1;
			if (pointsCount == this.pathPointCount) return;
			this.pathPointCount = pointsCount;
			this.glVBODirty = true;
		}
		public void setPathColor(final Vector4 start, final Vector4 end) {
			this.pathColorStart.set(start);
			this.pathColorEnd.set(end);
			this.glVBODirty = true;
		}
		public void setPathPointWidth(final int pixels) {
			if (pixels == this.pathPointWidth) return;
			this.pathPointWidth = pixels;
			this.glVBODirty = true;
		}
		/**
		 * Line widths only feed glLineWidth at draw time, so unlike sizes and colors they don't
		 * force a buffer rebuild.
		 */
		public void setPathLineWidth(final int pixels) {
			this.pathLineWidth = pixels;
		}
		public void setControlPathColor(final Vector4 color) {
			this.controlPathColor.set(color);
			this.glVBODirty = true;
		}
		public void setControlPathPointWidth(final int pixels) {
			if (pixels == this.controlPointWidth) return;
			this.controlPointWidth = pixels;
			this.glVBODirty = true;
		}
		public void setControlPathLineWidth(final int pixels) {
			this.controlLineWidth = pixels;
		}
		
		// rendering
		public void render(final RenderManager rm) {
			this.reload(rm);
			final ShaderProgram prog = rm.shaderManager.getProgram(Mesh.shaderName);
			rm.bind(prog);
			rm.bindTransforms();
			// attribute slots: 0 = position, 2 = color, 12 = size
			prog.setAttribute(0,
				this.glVBOId, GLES20.GL_FLOAT, false, this.glVBOStride, 0
			);
			prog.setAttribute(2,
				this.glVBOId, GLES20.GL_FLOAT, false, this.glVBOStride, 4 * 3
			);
			prog.setAttribute(12,
				this.glVBOId, GLES20.GL_FLOAT, false, this.glVBOStride, 4 * 7
			);
			// The first pathPointCount vertices form the path strip, and the control polygon
			// starts at that index.
			if (this.pathLineWidth > 0) {
				GL20.gl.glLineWidth(this.pathLineWidth);
				GL20.gl.glDrawArrays(GLES20.GL_LINE_STRIP, 0, this.pathPointCount);
			}
			if (this.controlLineWidth > 0) {
				GL20.gl.glLineWidth(this.controlLineWidth);
				GL20.gl.glDrawArrays(GLES20.GL_LINE_STRIP, this.pathPointCount, this.getControlPointCount());
			}
			// Points are drawn for every vertex, each sized by its own size attribute.
			if ((this.pathPointWidth > 0)||(this.controlPointWidth > 0)) {
				GL20.gl.glDrawArrays(GLES20.GL_POINTS, 0, this.pathPointCount + this.getControlPointCount());
			}
		}
		private void reload(final RenderManager rm) {
			if (dirty) update();
			// glIsBuffer is false for the initial id 0 or for a name the current context does not
			// hold, which forces a new buffer and a full refill.
			if (!GL20.gl.glIsBuffer(this.glVBOId)) this.glVBODirty = true;
			if (!this.glVBODirty) return;
			if (!GL20.gl.glIsBuffer(this.glVBOId)) {
				final IntBuffer idBuffer = Utility.newIntBuffer(1);
				GL20.gl.glGenBuffers(1, idBuffer);
				this.glVBOId = idBuffer.get(0);
			}
			// Size is in bytes, e.g. 10 path points plus start, two controls and end give 14 × 32
			// = 448.
			final int vboBufferSizeNew = (this.pathPointCount + this.getControlPointCount()) * this.glVBOStride;
			if (vboBufferSizeNew != _vboBufferSize) {
				_vboBufferSize = vboBufferSizeNew;
				_vboBuffer = Utility.newFloatBuffer(_vboBufferSize);
			}
			for (int i = 0; i < this.pathPointCount; i++) {
				float offset = (float) i / (this.pathPointCount - 1);
				// Uniform mode maps evenly spaced fractions of the length to offsets, so path
				// points sit at equal distances along the curve rather than at equal offsets.
				if (this.uniform) offset = offsetAtDisplacement(getLength() * offset);
				solveForOffset(offset, relScratchPosition);
				// The color is blended by the possibly remapped offset.
				Vector4.lerp(relScratchColor, this.pathColorEnd, this.pathColorStart, offset);
				this.addPoint(_vboBuffer, relScratchPosition, relScratchColor, this.pathPointWidth);
			}
			// Control polygon order is start, each control by index, then end, matching
			// getControlPointCount.
			getStart(relScratchPosition);
			this.addPoint(_vboBuffer, relScratchPosition, this.controlPathColor, this.controlPointWidth);
			for (int i = 0; i < getControlCount(); i++) {
				getControl(i, relScratchPosition);
				this.addPoint(_vboBuffer, relScratchPosition, this.controlPathColor, this.controlPointWidth);
			}
			getEnd(relScratchPosition);
			this.addPoint(_vboBuffer, relScratchPosition, this.controlPathColor, this.controlPointWidth);
			((Buffer) _vboBuffer).position(0);
			// The rewind above lets glBufferData read from the first float and lets a reused
			// buffer be filled from index 0 on the next reload.
			GL20.gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.glVBOId);
			GL20.gl.glBufferData(GLES20.GL_ARRAY_BUFFER, _vboBufferSize, _vboBuffer, GLES20.GL_STATIC_DRAW);
			GL20.gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
			this.glVBODirty = false;
			// The shader is created on the first reload, before render looks it up.
			if (!rm.shaderManager.isProgram(Mesh.shaderName)) {
				rm.shaderManager.createProgram(Mesh.shaderName, "curvedpath_vs", "curvedpath_ps");
			}
		}
		/**
		 * Writes one 8-float vertex in the layout the render attributes expect, so callers must
		 * write vertices in draw order.
		 */
		private void addPoint(final FloatBuffer dest, final Vector3 position, final Vector4 color, final float size) {
			dest.put(position.x);
			dest.put(position.y);
			dest.put(position.z);
			dest.put(color.x);
			dest.put(color.y);
			dest.put(color.z);
			dest.put(color.a);
			dest.put(size);
		}
		private int getControlPointCount() {
			return getControlCount() + 2;
		}
		
	}
	/**
	 * Kept on the outer spline and used by Mesh; -1 makes the first reload allocate the buffer.
	 */
	private FloatBuffer _vboBuffer;
	private int _vboBufferSize = -1;
	private final Vector4 relScratchColor = new Vector4();
	private final Vector3 relScratchPosition = new Vector3();
	
	
}
