/*
 * Compiles a vertex and a fragment shader, links them into one GL program, then caches where each
 * variable of a fixed slot table lives in that program, so callers set attributes and uniforms by
 * slot number rather than by GLSL name. The static block fills the shared name tables once. Each
 * constructed program resolves them against its own linked code, storing -1 for an unnamed slot or
 * a variable the program lacks. Every setter tests that value before calling GL. The matrix
 * uniform u_mvp is looked up apart from the table. GL applies glUniform calls to the program
 * currently in use, so the program must be made current before its setters run.
 */
package valrarix._engine30;

import android.opengl.GLES20;

/**
 * A linked GL program whose attributes and uniforms are set by slot number. Slots name the GLSL
 * variables below; a slot the program does not use is skipped.
 */
public class ShaderProgram {
	/**
	 * Attribute names by slot, shared by every program; a slot left null resolves to location -1
	 * in each program.
	 */
	private static final String[] ATTRIBUTES = new String[13];
	/**
	 * Component count per attribute slot, passed as the size to glVertexAttribPointer; e.g. slot
	 * 2, a_color, gives 4.
	 */
	private static final int[] ATTRIBUTE_SIZES = new int[13];
	private static final String[] UNIFORMS = new String[53];

	static {
		attribute(0, "a_position", 3);
		attribute(1, "a_texcoord", 2);
		attribute(2, "a_color", 4);
		attribute(12, "a_size", 1);
		UNIFORMS[15] = "u_texture";
		UNIFORMS[16] = "u_blurStep";
		UNIFORMS[42] = "u_capColorStart";
		UNIFORMS[43] = "u_capColorEnd";
		UNIFORMS[46] = "u_reflectionScale";
		UNIFORMS[52] = "u_lightPos";
	}

	private static void attribute(final int slot, final String name, final int size) {
		ATTRIBUTES[slot] = name;
		ATTRIBUTE_SIZES[slot] = size;
	}

	final int glID;
	private final int[] attributes = new int[ATTRIBUTES.length];
	private final int[] uniforms = new int[UNIFORMS.length];
	private final int mvp;

	/**
	 * Throws when either source does not compile or the program does not link.
	 */
	ShaderProgram(final String vs, final String ps) {
		glID = GLES20.glCreateProgram();
		// Both shaders compile before anything is attached; a compile failure throws here and
		// leaves the program unlinked.
		final int vsID = compile(GLES20.GL_VERTEX_SHADER, vs), psID = compile(GLES20.GL_FRAGMENT_SHADER, ps);
		GLES20.glAttachShader(glID, vsID);
		GLES20.glAttachShader(glID, psID);
		GLES20.glLinkProgram(glID);
		// Deleting after the link only flags the shaders, since they are still attached; GL frees
		// them together with the program.
		GLES20.glDeleteShader(vsID);
		GLES20.glDeleteShader(psID);
		final int[] status = new int[1];
		GLES20.glGetProgramiv(glID, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] == 0) throw new IllegalStateException("Link failed: " + GLES20.glGetProgramInfoLog(glID));
		// A name the linker dropped or never saw also yields -1, so every setter treats it like an
		// unnamed slot.
		for (int i = 0; i < ATTRIBUTES.length; i++)
			attributes[i] = ATTRIBUTES[i] == null ? -1 : GLES20.glGetAttribLocation(glID, ATTRIBUTES[i]);
		for (int i = 0; i < UNIFORMS.length; i++)
			uniforms[i] = UNIFORMS[i] == null ? -1 : GLES20.glGetUniformLocation(glID, UNIFORMS[i]);
		// When the program has no u_mvp, this is -1 and setTransform does nothing.
		mvp = GLES20.glGetUniformLocation(glID, "u_mvp");
	}

	private static int compile(final int type, final String source) {
		final int id = GLES20.glCreateShader(type);
		GLES20.glShaderSource(id, source);
		GLES20.glCompileShader(id);
		final int[] status = new int[1];
		GLES20.glGetShaderiv(id, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == 0) throw new IllegalStateException("Compile failed: " + GLES20.glGetShaderInfoLog(id));
		return id;
	}

	public void setSample(final int slot, final int unit) {
		if (uniforms[slot] >= 0) GLES20.glUniform1i(uniforms[slot], unit);
	}

	/**
	 * The vector's a component becomes the uniform's fourth value.
	 */
	public void setUniform(final int slot, final Vector4 v) {
		setUniform(slot, v.x, v.y, v.z, v.a);
	}

	public void setUniform(final int slot, final float x, final float y, final float z) {
		if (uniforms[slot] >= 0) GLES20.glUniform3f(uniforms[slot], x, y, z);
	}

	public void setUniform(final int slot, final float x, final float y, final float z, final float w) {
		if (uniforms[slot] >= 0) GLES20.glUniform4f(uniforms[slot], x, y, z, w);
	}

	/**
	 * Points the slot's attribute at a vertex buffer; the component count is the slot's.
	 */
	public void setAttribute(final int slot, final int vbo, final int type, final boolean normalized,
			final int stride, final int offset) {
		final int location = attributes[slot];
		if (location < 0) return;
		// glVertexAttribPointer reads offset inside whatever GL_ARRAY_BUFFER is bound, so the bind
		// must come first; the buffer stays bound after the call returns.
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo);
		GLES20.glEnableVertexAttribArray(location);
		GLES20.glVertexAttribPointer(location, ATTRIBUTE_SIZES[slot], type, normalized, stride, offset);
	}

	void setTransform(final float[] matrix) {
		if (mvp >= 0) GLES20.glUniformMatrix4fv(mvp, 1, false, matrix, 0);
	}
}
