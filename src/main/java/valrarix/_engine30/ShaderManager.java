package valrarix._engine30;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Programs by name, compiled from the raw resources that hold their GLSL sources. The programs of
 * a lost GL context are dropped with clear().
 */
public class ShaderManager {
	private final HashMap<String, ShaderProgram> programs = new HashMap<String, ShaderProgram>();

	public ShaderProgram getProgram(final String name) {
		return programs.get(name);
	}

	public boolean isProgram(final String name) {
		return programs.containsKey(name);
	}

	public ShaderProgram createProgram(final String name, final String vs, final String ps) {
		return createProgram(name, vs, ps, "");
	}

	/**
	 * A name that is already a program keeps its program.
	 *
	 * @param defines lines put before both sources, such as "#define LIT"
	 */
	public ShaderProgram createProgram(final String name, final String vs, final String ps, final String defines) {
		ShaderProgram program = programs.get(name);
		if (program == null) {
			program = new ShaderProgram(defines + "\n" + read(vs), defines + "\n" + read(ps));
			programs.put(name, program);
		}
		return program;
	}

	void clear() {
		programs.clear();
	}

	private static String read(final String name) {
		try (InputStream is = AppContext.openResourceRaw(name)) {
			return new String(AppContext.readAll(is), "UTF-8");
		} catch (final java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
