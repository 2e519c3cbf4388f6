/*
 * Simulates and draws a plasma globe. update picks the touch line list if any touch line is
 * active, otherwise the idle list, and ticks it. renderLinesRTT splits those lines into front and
 * back groups for the view, draws them into an offscreen framebuffer around a black emitter and
 * blurs the result. render then draws the globe pieces and composites the blurred plasma. The
 * lines must be drawn offscreen before render uses the result. reload creates the shaders and
 * framebuffer, update sets the line list, and setReflection supplies the texture; all three must
 * happen before rendering.
 */
package valrarix.plasmaball_free;

import android.content.SharedPreferences;

import valrarix._engine30.FrameBuffer;
import valrarix._engine30.GL20;
import valrarix._engine30.Matrix4;
import valrarix._engine30.RenderManager;
import valrarix._engine30.RenderPostBlur;
import valrarix._engine30.ShaderProgram;
import valrarix._engine30.TextureManager;
import valrarix._engine30.Utility;
import valrarix._engine30.Vector3;
import valrarix._engine30.Vector4;

public class Globe {
	private final Collision.Sphere collisionSphere = new Collision.Sphere();
	/**
	 * The three tables are indexed by the number of active touch lines. With up to 10 touch lines
	 * they need 11 entries, where index 0 is the idle look.
	 */
	private final int[] touchLinesThickness = { 2, 16, 9, 6, 4, 3, 2, 2, 2, 2, 2 };
	private final float[] touchLinesBlurSize = { 2, 6, 5, 4, 3, 2.5f, 2, 2, 2, 2, 2 };
	private final float[] linesCapSizes = { 3.5f, 1, 1.5f, 1.8f, 2.2f, 3.0f, 3.5f, 3.5f, 3.5f, 3.5f, 3.5f };
	private float linesCapSize = linesCapSizes[0];

	/**
	 * Indexed directly by touch ID in onTouch and onRelease, so an ID must lie between 0 and 9.
	 */
	private final PlasmaLineList linesTouch = new PlasmaLineList(10, PlasmaLine.class);
	private final PlasmaLineList linesIdle = new PlasmaLineList(60, PlasmaLineAuto.class);
	/**
	 * Scratch buckets refilled in each renderLinesRTT. They hold references to lines owned by the
	 * other lists and are sized to the larger, idle list.
	 */
	private final PlasmaLineList linesRenderBack = new PlasmaLineList(linesIdle.list.length, PlasmaLine.class);
	private final PlasmaLineList linesRenderFront = new PlasmaLineList(linesIdle.list.length, PlasmaLine.class);
	private FrameBuffer linesFB;
	/**
	 * Null until the first update call.
	 */
	private PlasmaLineList linesRender;

	private final Vector4 linesColorStart = new Vector4(), linesColorEnd = new Vector4();

	private TextureManager.TextureInfo reflection;
	private final Vector3 reflectionScale = new Vector3();
	
	private final Matrix4 matrixWorldFromModel = new Matrix4(), matrixModelFromWorld = new Matrix4();
	private final Vector4 lightPosWorld = new Vector4(-3, -2, 4, 1), lightPosModel = new Vector4();

	private final RenderPostBlur linesBlur = new RenderPostBlur(384, 384);


	public Globe() {
		linesBlur.setSampleCount(7);
	}


	public void update(float timeDelta) {
		int linesActive = 0;

		// Determine which list to render from

		for (int i = 0; i < linesTouch.list.length; i++) {
			if (linesTouch.list[i].isActive()) {
				linesActive++;
			}
		}

		linesBlur.setBlurSize(touchLinesBlurSize[linesActive]);
		linesCapSize = linesCapSizes[linesActive];
		int lineThickness = touchLinesThickness[linesActive];

		// Any active touch replaces the whole idle display.
		linesRender = (linesActive > 0 ? linesTouch : linesIdle);

		// Update chosen list

		for (int i = 0; i < linesRender.count; i++) {
			PlasmaLine line = linesRender.list[i];
			line.update(timeDelta);
			line.setThickness(lineThickness);
		}
	}

	/**
	 * Emitter first with blending off, then the inner shell, the additive blurred plasma, and the
	 * outer shell last so it covers the plasma.
	 */
	public void render(RenderManager rm) {
		rm.matModelSet(matrixWorldFromModel);
		GL20.gl.glDisable(GL20.GL_BLEND);

		ShaderProgram sp = rm.shaderManager.getProgram("globe_lit");
		rm.bind(sp);
		sp.setUniform(52, lightPosModel);
		rm.render(rm.meshManager.getMeshByName("globe_emitter"));

		renderGlobePiece(rm, "globe_inner", "globe_inner_specular");

		GL20.gl.glEnable(GL20.GL_BLEND);
		GL20.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE);

		ShaderProgram prog = rm.shaderManager.getProgram("plasma");
		rm.bind(prog);
		prog.setSample(15, 0);
		linesBlur.bindResult();
		rm.render(rm.meshManager.getMeshByName("plasma_rendertarget"));

		renderGlobePiece(rm, "globe_outer", "globe_outer_specular");
	}

	public void renderLinesRTT(RenderManager rm, Vector3 view) {
		// Sort the line list into visible front and back lists

		linesRenderBack.count = 0;
		linesRenderFront.count = 0;

		for (int i = 0; i < linesRender.count; i++) {
			PlasmaLine line = linesRender.list[i];

			// Each line goes to exactly one bucket, depending on isFacing for the view vector.
			if (line.isFacing(view))
				linesRenderFront.list[linesRenderFront.count++] = line;
			else
				linesRenderBack.list[linesRenderBack.count++] = line;
		}

		// Back depth pass

		GL20.gl.glClearColor(0f, 0, 0, 0);
		// Clears only the color buffer of the offscreen target.
		rm.bindFrameBuffer(linesFB, GL20.GL_COLOR_BUFFER_BIT, false);
		GL20.gl.glEnable(GL20.GL_BLEND);
		GL20.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE);

		renderLinesList(rm, linesRenderBack, linesCapSize);

		GL20.gl.glDisable(GL20.GL_BLEND);

		// Front depth pass
		// No clearing

		rm.matModelSet(matrixWorldFromModel);
		// The emitter is drawn in black over the back lines with blending off, hiding the parts
		// behind the core. The front lines then go on top.
		ShaderProgram sp = rm.shaderManager.getProgram("emitter_black");
		rm.bind(sp);
		rm.render(rm.meshManager.getMeshByName("globe_emitter"));
		GL20.gl.glEnable(GL20.GL_BLEND);

		renderLinesList(rm, linesRenderFront, linesCapSize);

		GL20.gl.glDisable(GL20.GL_BLEND);

		// Post process blur

		linesBlur.process(rm, linesFB.getColorTextureData());
	}

	public Collision.Sphere getCollisionModel() {
		return collisionSphere;
	}


	public void onTouch(int touchID, final Vector3 position) {
		// A touch moves that line's end point and marks it active, which switches update to the
		// touch list.
		PlasmaLine touch = linesTouch.list[touchID];
		touch.setActive(true);
		touch.setEnd( position.x, position.y, position.z );
	}

	public void onRelease(int touchID) {
		PlasmaLine touch = linesTouch.list[touchID];
		touch.setActive(false);
	}

	public void setReflection(TextureManager.TextureInfo tex, float ratio) {
		reflection = tex;

		// The longer axis is scaled to 1: ratio 0.5 gives (1, 0.5), and ratio 2 gives (0.5, 1).
		if (ratio < 1) {
			reflectionScale.x = 1;
			reflectionScale.y = ratio;
		} else {
			reflectionScale.x = 1 / ratio;
			reflectionScale.y = 1;
		}
	}

	public void setAngle(float angle) {
		// Rotates about z, then moves the world light into model space with the inverse matrix, so
		// the lit shader gets a model-space position.
		matrixWorldFromModel.createRotation(angle, 0, 0, 1);
		Matrix4.invert(matrixModelFromWorld, matrixWorldFromModel);
		Matrix4.vec4Multiply(lightPosModel, lightPosWorld, matrixModelFromWorld);
	}

	public void setRadius(float radius) {
		collisionSphere.radius = radius;
	}

	/**
	 * Recreates the shader programs, the 512×512 line framebuffer and the blur resources. It must
	 * run before renderLinesRTT and render.
	 */
	public void reload(RenderManager rm) {
		rm.shaderManager.createProgram("globe_textured", "globe_vs", "globe_ps", "#define TEXTURED");
		rm.shaderManager.createProgram("globe_lit", "globe_vs", "globe_ps", "#define LIT");
		rm.shaderManager.createProgram("emitter_black", "emitter_vs", "emitter_ps");
		rm.shaderManager.createProgram("plasma", "simple_vs", "plasma_ps");
		rm.shaderManager.createProgram("plasma_cap", "plasma_cap_vs", "plasma_cap_ps");
		rm.shaderManager.createProgram("post_pass", "post_pass_vs", "simple_ps");

		linesFB	= new FrameBuffer(512, 512, GL20.GL_TEXTURE_2D, GL20.GL_RGBA);

		linesBlur.reload(rm);
	}

	public void loadPrefs(final SharedPreferences prefs) {
		int i;
		String color = Utility.getString(prefs, "pref_plasma_color_start", "pref_plasma_color_start_def");
		linesColorStart.set(color, 0, 1);
		color = Utility.getString(prefs, "pref_plasma_color_end", "pref_plasma_color_end_def");
		linesColorEnd.set(color, 0, 1);

		for (i = 0; i < linesTouch.list.length; i++)
			linesTouch.list[i].setColor(linesColorStart, linesColorEnd);
		for (i = 0; i < linesIdle.list.length; i++)
			linesIdle.list[i].setColor(linesColorStart, linesColorEnd);

		int prefLinesCountIdle = Utility.getInt(prefs, "pref_plasma_count_idle", "pref_plasma_count_idle_def");
		// Capped at the 60 idle lines allocated; a negative preference makes the idle loops draw
		// nothing.
		linesIdle.count = Math.min(prefLinesCountIdle, linesIdle.list.length);
	}


	private void renderGlobePiece(RenderManager rm, String texName, String specName) {
		GL20.gl.glEnable(GL20.GL_BLEND);
		GL20.gl.glBlendFunc(GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_SRC_ALPHA);

		ShaderProgram sp = rm.shaderManager.getProgram("globe_textured");
		rm.bind(sp);
		sp.setSample(15, 0);
		GL20.gl.glBindTexture(reflection.glType, reflection.glID);
		sp.setUniform(46, reflectionScale.x, -reflectionScale.y, reflectionScale.z);
		rm.render(rm.meshManager.getMeshByName(texName));

		GL20.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE);
		sp = rm.shaderManager.getProgram("globe_lit");
		rm.bind(sp);
		sp.setUniform(52, lightPosModel);
		rm.render(rm.meshManager.getMeshByName(specName));

		GL20.gl.glDisable(GL20.GL_BLEND);
	}

	/**
	 * Draws every line first, then binds the cap shader once for all the caps.
	 */
	private static final void renderLinesList(final RenderManager rm, final PlasmaLineList list, float capSize) {
		// Render lines

		for (int i = 0; i < list.count; i++)
			list.list[i].render(rm);

		// Render caps

		ShaderProgram sp = rm.shaderManager.getProgram("plasma_cap");
		rm.bind(sp);

		for (int i = 0; i < list.count; i++)
			list.list[i].renderCaps(rm, sp, capSize);
	}


	private class PlasmaLineList {
		public final PlasmaLine list[];
		public int count = 0;

		public PlasmaLineList(int len, Class<? extends PlasmaLine> lineType) {
			list = new PlasmaLine[len];

			// Any failure while building the lines is reported as a missing public default
			// constructor.
			try {
				for (int i = 0; i < list.length; i++) {
					PlasmaLine line = lineType.newInstance();
					list[i] = line;
					line.setChaos(0.1f, 0.1f, 0.1f);
				}
			} catch (Exception ex) {
				throw new RuntimeException(lineType.getSimpleName() + " does not have a public default constructor");
			}

			// A new list starts with every line counted.
			count = list.length;
		}
	}
}
