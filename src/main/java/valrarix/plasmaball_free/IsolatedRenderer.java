/*
 * Draws a globe scene: each frame it applies preference changes when a listener has flagged them,
 * eases the camera toward the offset-driven target and orbits it around the Z axis, and casts rays
 * from active touches against the globe (and optionally a plane) to drive globe touch and release
 * calls. It then draws the globe lines to a render target, draws the background into fbBackground,
 * copies that framebuffer to the screen and draws the globe on top. onContextChanged creates the
 * shaders and fbBackground that onDrawFrame uses, so it must run before the first frame.
 */
package valrarix.plasmaball_free;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import valrarix._engine30.BaseRenderer;
import valrarix._engine30.Camera;
import valrarix._engine30.FrameBuffer;
import valrarix._engine30.GL20;
import valrarix._engine30.GL20ConfigChooser;
import valrarix._engine30.GlobalTime;
import valrarix._engine30.ShaderProgram;
import valrarix._engine30.TouchTracker;
import valrarix._engine30.Utility;
import valrarix._engine30.Vector3;

public class IsolatedRenderer extends BaseRenderer {
    // ==============================================================
    // Enums
    // ==============================================================

    private enum TouchPressZone {
        /**
         * These names must match the stored pref_touch_press values exactly, because onDrawFrame
         * parses them with valueOf, which throws IllegalArgumentException on any other string.
         */
        DISABLED,
        GLOBE,
        ANYWHERE
    };

    // ==============================================================
    // General
    // ==============================================================

    private final GlobalTime time = new GlobalTime();

    // Camera
    private final Camera camera = new Camera(1);
    /**
     * Raw target set by onOffsetsChanged; 0.5 corresponds to a camera angle of 0.
     */
    private float cameraOffsetXDesired = 0.5f;
    /**
     * Eased value that trails cameraOffsetXDesired each frame.
     */
    private float cameraOffsetX = cameraOffsetXDesired;
    /**
     * Derived as 45 * (2 * offset - 1), so an offset of 0 gives -45, 0.5 gives 0 and 1 gives 45.
     */
    private float cameraAngle = 0.0f;
    private final Vector3 cameraPosition = new Vector3();
    private final Vector3 cameraView = new Vector3();

    /**
     * Null until onContextChanged runs, and replaced on every context change.
     */
    private FrameBuffer fbBackground;

    // Objects
    private final Globe globe = new Globe();

    // Controls
    private final TouchTracker touches = new TouchTracker(0.0f);
    /**
     * Reused for every touch each frame, so no objects are allocated while drawing.
     */
    private final Collision.Ray touchRay = new Collision.Ray();
    private final Collision.Plane touchPlane = new Collision.Plane();
    /**
     * Receives the hit point from Collision.collide before it is passed to the globe.
     */
    private final Vector3 touchPosition = new Vector3();

    // Prefs
    private boolean prefsDirty = true;
    /**
     * Placeholder only: the first frame overwrites it, because prefsDirty starts true.
     */
    private float prefCameraDistanceZ = 4.0f;
    private float prefCameraSpeed = 1.0f;
    private TouchPressZone prefTouchPressZone = TouchPressZone.GLOBE;
    private String prefBackground = "";
    private float prefBackgroundScale = 1.0f;
    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly, so an
     * anonymous listener with no other reference could be garbage collected.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    // ==============================================================
    // Much Ado about Nothing
    // ==============================================================

    public IsolatedRenderer() {
        globe.setRadius(1.0f);

        // The plane passes just below the origin; its normal is set afresh each frame to face the
        // camera.
        touchPlane.position.set(0.0f, -0.45f, 0.0f);

        // Hook for preference changes
        SharedPreferences prefs = context.getSharedPreferences(VersionDefinition.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        // Only raises a flag, so the reload happens once at the start of the next frame however
        // many keys change.
        prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                prefsDirty = true;
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }

    // ==============================================================
    // Setup/data access
    // ==============================================================

    @Override
    public void onOffsetsChanged(float x, float y) {
        cameraOffsetXDesired = x;
    }

    @Override
    public void onMultiTouch(float uX, float uY, int state, int id) {
        // Only ids 0 and 1 are recorded, so at most two fingers interact, even though the draw
        // loop scans ten trackers.
        if (id > 1)
            return;

        // Positions are normalized to the surface size so the draw loop can scale them into ray
        // directions.
        touches.put(
                id,
                state,
                Utility.normalizeTouchX(uX, surfaceWidth()),
                Utility.normalizeTouchY(uY, surfaceHeight()));
    }

    @Override
    public void onDrawFrame() {
        if (prefsDirty) {
            // The flag is cleared before reading, so a change made during the reload raises it
            // again and is picked up next frame.
            prefsDirty = false;

            SharedPreferences prefs = context.getSharedPreferences(VersionDefinition.SHARED_PREFS_NAME, Context.MODE_PRIVATE);

            // Camera
            final float cameraDistanceFrac = Utility.getFloat(prefs, "pref_camera_distance", "pref_camera_distance_def");
            // Maps the distance setting linearly: for example 6 gives 2.5 + 1.5 = 4.0, and 10
            // gives 5.0.
            prefCameraDistanceZ = 2.5f + 0.25f * cameraDistanceFrac;
            // The background scale moves between 1.0 and 0.895 as the distance setting goes from 0
            // to 10.
            prefBackgroundScale = Utility.lerp(1.0f, 0.895f, cameraDistanceFrac / 10f);
            prefCameraSpeed = 0.5f * Utility.getFloat(prefs, "pref_cameraspeed", "pref_cameraspeed_def");

            // Touching
            String touchPressZone = Utility.getString(prefs, "pref_touch_press", "pref_touch_press_def");
            prefTouchPressZone = TouchPressZone.valueOf(touchPressZone);
            // The collision loop is skipped while touches are disabled, so all ten slots are
            // released here to avoid leaving any touch held.
            if (TouchPressZone.DISABLED == prefTouchPressZone) {
                for (int i = 0; i < 10; ++i) {
                    globe.onRelease(i);
                }
            }

            // Background
            final boolean customBackground = Utility.getBoolean(prefs, "pref_background_custom_enabled", "pref_background_custom_enabled_def");
            String background;
            if (customBackground) {
                // A custom background is used as a path; a built-in one is a short name that is
                // wrapped as "bg_<name>_nomip".
                background = Utility.getString(prefs, "pref_background_custom", "pref_background_def");
            }
            else {
                background = Utility.getString(prefs, "pref_background", "pref_background_def");
                background = "bg_" + background + "_nomip";
            }
            // The texture is reloaded only when the name changes, and the old one is unloaded
            // first so its memory is freed.
            if (!TextUtils.equals(prefBackground, background)) {
                rm.texManager.unload(prefBackground);
                prefBackground = background;
                rm.texManager.loadTextureFromPath(prefBackground, false, true);
            }

            // Everything else
            globe.loadPrefs(prefs);
        }

        // Get time
        time.updateTime();

        // Move camera
        cameraOffsetX += (cameraOffsetXDesired - cameraOffsetX) * (prefCameraSpeed * time.sTimeDelta);
        // The offset is eased exponentially: with speed 1, a 0.1 s frame and a gap of 0.5, the
        // offset moves 0.05 toward its target.
        cameraAngle = 45.0f * (cameraOffsetX * 2.0f - 1.0f);

        // Position camera location
        cameraPosition.set(0.0f, -prefCameraDistanceZ, 0.0f);
        // Rotating (0, -distance, 0) about Z keeps the camera on a circle around the origin,
        // looking at it with Z as up.
        cameraPosition.rotateAroundZ(cameraAngle);
        camera.setPositionAndLook(cameraPosition.x, cameraPosition.y, cameraPosition.z,
                0.0f, 0.0f, 0.0f,
                0.0f, 0.0f, 1.0f);

        // Unit direction from the camera toward the origin, used to pick which globe lines are
        // drawn.
        cameraView.set(-cameraPosition.x, -cameraPosition.y, -cameraPosition.z);
        cameraView.normalize();

        // Keep touch plane aligned to camera rotation
        // NOTE: ensure local axis-aligned before rotating
        globe.setAngle(cameraAngle);
        touchPlane.normal.set(0.0f, -1.0f, 0.0f);
        touchPlane.normal.rotateAroundZ(cameraAngle);

        // Collide touches against both globe and touch plane
        if (TouchPressZone.DISABLED != prefTouchPressZone) {
            // Every touch ray starts at the camera position.
            touchRay.position.set(cameraPosition);

            // Half the view extent at distance 1, so a scaled touch coordinate lies on the plane
            // one unit ahead of the unrotated camera.
            final float rayXScale = camera.getFOVHorizontalSize(1.0f) / 2.0f;
            final float rayYScale = camera.getFOVVerticalSize(1.0f) / 2.0f;

            for (int i = 0; i < 10; ++i) {
                final TouchTracker.Tracker t = touches.trackers[i];
                if (t.isActive()) {
                    // Convert touch screen position to ray direction
                    t.getPosition(touchRay.direction);
                    // Screen x stays x and screen y becomes z (world up); y is set to 1 as the
                    // forward axis, and the ray is then given the camera's rotation.
                    touchRay.direction.x *= rayXScale;
                    touchRay.direction.z = touchRay.direction.y * rayYScale;
                    touchRay.direction.y = 1.0f;
                    touchRay.direction.rotateAroundZ(cameraAngle);
                    touchRay.direction.normalize();

                    // Collide against globe
                    if (Collision.collide(
                            touchPosition,
                            globe.getCollisionModel(),
                            touchRay)) {
                        // A globe hit takes priority; the plane is tested only in ANYWHERE mode.
                        globe.onTouch(i, touchPosition);
                    }
                    // Collide against touch plane
                    else if (TouchPressZone.ANYWHERE == prefTouchPressZone
                            && Collision.collide(touchPosition, touchPlane, touchRay))
                    {
                        globe.onTouch(i, touchPosition);
                    }
                    // Touches don't collide
                    else {
                        // A touch that hits neither target is released, so dragging off the globe
                        // ends its effect.
                        globe.onRelease(i);
                    }
                }
                else {
                    globe.onRelease(i);
                }
            }
        }

        // Runs after the touch calls so this frame's touches affect the update.
        globe.update(time.sTimeDelta);

        // Render RTT into background
        GL20.gl.glDisable(GL20.GL_BLEND);
        GL20.gl.glEnable(GL20.GL_CULL_FACE);
        GL20.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

        // Square projection whose field of view frames a size of 2.15 at the camera distance, used
        // for the line render target.
        float fov = Camera.fovForSizeAtDistance(2.15f, prefCameraDistanceZ);
        setCameraProjection(1.0f, fov);
        rm.setCamera(camera);

        globe.renderLinesRTT(rm, cameraView);

        // Render background
        float aspectRatio = surfaceAspectRatio();
        // The second pass uses the real surface aspect ratio.
        fov = Camera.fovCircularToVertical(50.0f, aspectRatio);
        setCameraProjection(aspectRatio, fov);
        rm.setCamera(camera);

        // The background is drawn into fbBackground rather than straight to the screen, so the
        // same image can serve as the globe's reflection.
        rm.bindFrameBuffer(fbBackground, 0, true);

        ShaderProgram sp = rm.shaderManager.getProgram("simple");
        rm.bind(sp);
        sp.setSample(15, 0);
        rm.texManager.bindTextureID(prefBackground);

        rm.matModelIdentity();
        // Only z is scaled, by the factor derived from the distance setting.
        rm.matModelScale(1.0f, 1.0f, prefBackgroundScale);
        rm.render(rm.meshManager.getMeshByName("background"));

        // Render background texture to screen
        rm.bindFrameBuffer(null, 0, true);

        sp = rm.shaderManager.getProgram("post_pass");
        rm.bind(sp);
        sp.setSample(15, 0);

        // The framebuffer's color texture is the input for drawing the full-screen plane.
        fbBackground.bindColorTexture();

        // The globe is drawn after this, over the background.
        rm.render(rm.meshManager.getMeshByName("plane_rendertarget"));

        // Use all the above to draw the globe
        globe.render(rm);
    }

    @Override
    public void onContextChanged() {
        // Shared shader
        rm.shaderManager.createProgram("simple", "simple_vs", "simple_ps");
        // Shares simple_ps with the simple program but uses a different vertex shader.
        rm.shaderManager.createProgram("post_pass", "post_pass_vs", "simple_ps");

        // Reload globe
        globe.reload(rm);

        // Create reflection buffer
        int fbWidth;
        // The longer axis is halved: 1920x1080 gives 960x1080 and 1080x1920 gives 1080x960; a
        // square surface halves its height.
        if (surfaceAspectRatio() > 1.0f) {
            fbWidth = surfaceWidth() / 2;
        }
        else {
            fbWidth = surfaceWidth();
        }

        int fbHeight;
        if (surfaceAspectRatio() <= 1.0f) {
            fbHeight = surfaceHeight() / 2;
        }
        else {
            fbHeight = surfaceHeight();
        }

        // A new framebuffer is built on every context change, so its size follows the current
        // surface.
        this.fbBackground = new FrameBuffer(fbWidth, fbHeight, GL20.GL_TEXTURE_2D, GL20.GL_RGBA);

        // Hook reflection up to globe
        globe.setReflection(fbBackground.getColorTextureData(), surfaceAspectRatio());
    }

    @Override
    public float getRenderFrequencyMax() {
        // Caps drawing at 30 frames per second.
        return 30.0f;
    }

    // ==============================================================
    // Internal
    // ==============================================================

    private void setCameraProjection(float aspectRatio, float fov) {
        camera.setAspectRatio(aspectRatio);
        // Near plane at 0.2 and far plane at 30 units.
        camera.setLensPerspective(fov, 0.2f, 30.0f);
    }

    @Override
    protected GL20ConfigChooser createConfigChooser() {
        return new GL20ConfigChooser(false);
    }
}
