package valrarix._engine30;

import android.content.res.Resources;
import android.opengl.GLES20;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;

/**
 * Meshes by name, read from raw resources of that name: a little-endian int32 vertex count, then
 * per vertex five float32s (x, y, z, u, v), drawn as triangles.
 */
public class MeshManager {
	private final HashMap<String, Mesh> meshes = new HashMap<String, Mesh>();

	/**
	 * Throws Resources.NotFoundException when there is no raw resource of that name.
	 */
	public Mesh getMeshByName(final String name) {
		Mesh mesh = meshes.get(name);
		if (mesh == null) {
			final ByteBuffer data;
			try {
				data = AppContext.mapResourceRaw(name);
			} catch (final IOException e) {
				throw new IllegalStateException(e);
			}
			if (data == null) throw new Resources.NotFoundException(name);
			data.order(ByteOrder.LITTLE_ENDIAN);
			mesh = new Mesh(data.getInt(), data.asFloatBuffer());
			meshes.put(name, mesh);
		}
		return mesh;
	}

	/**
	 * Forgets the meshes' vertex buffers, which died with the GL context.
	 */
	void clear() {
		meshes.clear();
	}

	public static class Mesh {
		private static final int STRIDE = 5 * 4;
		private final int count;
		private final FloatBuffer vertices;
		private int vbo = 0;

		Mesh(final int count, final FloatBuffer vertices) {
			this.count = count;
			this.vertices = vertices;
		}

		void draw(final ShaderProgram program) {
			if (vbo == 0) {
				final int[] id = new int[1];
				GLES20.glGenBuffers(1, id, 0);
				vbo = id[0];
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo);
				GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, count * STRIDE, vertices, GLES20.GL_STATIC_DRAW);
			}
			program.setAttribute(0, vbo, GLES20.GL_FLOAT, false, STRIDE, 0);
			program.setAttribute(1, vbo, GLES20.GL_FLOAT, false, STRIDE, 3 * 4);
			GL20.gl.glDrawArrays(GLES20.GL_TRIANGLES, 0, count);
		}
	}
}
