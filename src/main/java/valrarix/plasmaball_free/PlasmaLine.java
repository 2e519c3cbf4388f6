/*
 * Animates one plasma arc: a Bezier path with fixed ends along local +Z and two interior control
 * points that glide from a source toward a random destination (a reference point plus a chaos
 * offset) over a random lifespan of 0.1 to 0.5 s. update spends the time delta across as many
 * lifespans as it covers, then builds a rotation that turns local +Z onto the direction given to
 * setEnd. render and renderCaps use that rotation, so update must run first. Switching from
 * inactive to active reseeds all control points.
 */
package valrarix.plasmaball_free;

import valrarix._engine30.BezierPath;
import valrarix._engine30.GlobalRand;
import valrarix._engine30.Matrix4;
import valrarix._engine30.RenderManager;
import valrarix._engine30.ShaderProgram;
import valrarix._engine30.Utility;
import valrarix._engine30.Vector3;
import valrarix._engine30.Vector4;

public class PlasmaLine {
    // ==============================================================
    // General
    // ==============================================================

    private final int controlCount = 2;
    /**
     * Two interior control points; the path's start and end are set separately in
     * recalculateRefPath.
     */
    private final BezierPath path = new BezierPath(controlCount, true);
    private boolean active = false;

    private final Vector3 pathStart = new Vector3(0.0f, 0.0f, 0.150f);
    /**
     * In local space both ends lie on +Z; the orientation matrix turns this axis toward
     * orientationForward.
     */
    protected final Vector3 pathEnd = new Vector3(0.0f, 0.0f, 0.980f);

    /**
     * Per-axis half range of the random offset added to each reference point.
     */
    private final Vector3 pathChaos = new Vector3();

    /**
     * Evenly spaced resting points between the two ends; destinations are random offsets from
     * these.
     */
    private final Vector3 pathControlReference[] = new Vector3[controlCount];

    /**
     * Current holds the interpolated point, source the start of the glide and dest its target.
     */
    private final Vector3 pathControlCurrent[] = new Vector3[controlCount];
    private final Vector3 pathControlSource[] = new Vector3[controlCount];
    private final Vector3 pathControlDest[] = new Vector3[controlCount];

    /**
     * Unit direction the arc points along; setEnd writes it and update turns it into
     * orientationMatrix.
     */
    private final Vector3 orientationForward = new Vector3(0.0f, 0.0f, 1.0f);
    private final Matrix4 orientationMatrix = new Matrix4();
    private final Vector3 scratch = new Vector3(0.0f, 1.0f, 0.0f);

    /**
     * Replaced with a random value in [0.1, 0.5] each time a lifespan ends.
     */
    public float lifeSpan = 0.25f;
    /**
     * initialize resets this to 0 when the line is activated.
     */
    private float lifeTime = lifeSpan;

    private final Vector4 colorStart = new Vector4(1.0f, 1.0f, 1.0f, 1.0f);
    private final Vector4 colorEnd = new Vector4(1.0f, 1.0f, 1.0f, 1.0f);

    // ==============================================================
    // Much Ado About Nothing
    // ==============================================================

    public PlasmaLine() {
        path.mesh.setPathSegmentsCount(10);
        path.mesh.setControlPathPointWidth(0);
        path.mesh.setControlPathLineWidth(0);
        path.mesh.setPathPointWidth(0);

        for (int i = 0; i < controlCount; ++i) {
            pathControlReference[i] = new Vector3();

            pathControlCurrent[i] = new Vector3();
            pathControlSource[i] = new Vector3();
            pathControlDest[i] = new Vector3();
        }
    }

    // ==============================================================
    // Setup/data access
    // ==============================================================

    public void setEnd(float x, float y, float z) {
        // Changes only the direction, never pathEnd, so the arc keeps a fixed length.
        orientationForward.set(x, y, z);
        orientationForward.normalize();
    }

    public void setChaos(float x, float y, float z) {
        pathChaos.set(x, y, z);
    }

    public void setActive(boolean bActive) {
        // Points are reseeded only on a false-to-true change; activating a line that is already
        // active does not restart it.
        if (!isActive() && bActive) {
            initialize();
        }

        active = bActive;
    }

    public boolean isActive() {
        return active;
    }

    public void setThickness(int width) {
        path.mesh.setPathLineWidth(width);
    }

    public void setColor(Vector4 startColor, Vector4 endColor) {
        // Stored as well as passed to the mesh, because renderCaps needs them as shader uniforms.
        colorStart.set(startColor);
        colorEnd.set(endColor);
        path.mesh.setPathColor(startColor, endColor);
    }

    public boolean isFacing(Vector3 viewVector) {
        // True when the arc's direction and the view vector point opposite ways, meaning the end
        // faces the viewer.
        return Vector3.dotProduct(orientationForward, viewVector) < 0.0f;
    }

    // ==============================================================
    // Update
    // ==============================================================

    public void update(float sTimeDelta) {
        if (!isActive())
            return;

        // Step through path lifetimes until the time delta is used up
        while (sTimeDelta > 0.0f) {
            // Each call returns the time left over past the current lifespan. For example, with
            // lifeTime 0.1, span 0.25 and delta 0.3, the first call returns 0.15 and the second
            // uses it; the loop ends because each pass consumes at least the 0.1 minimum span.
            sTimeDelta = updatePath(sTimeDelta);
        }

        // Calculate orientation
        scratch.set(0.0f, 0.0f, 1.0f);
        // Both vectors are unit length, so the dot product is the cosine of the angle between +Z
        // and the target direction.
        float angleRadians = (float)Math.acos(scratch.dotProduct(orientationForward));

        // Rotation axis perpendicular to both +Z and the target direction.
        Vector3.crossProduct(scratch, scratch, orientationForward);
        scratch.normalize();

        // 57.295776 is 180/π, converting radians to degrees.
        orientationMatrix.createRotation(57.295776f * angleRadians, scratch);
    }

    public void render(RenderManager rm) {
        if (!isActive())
            return;

        rm.matModelSet(orientationMatrix);

        path.mesh.render(rm);
    }

    public void renderCaps(RenderManager rm, ShaderProgram sp, float colorMultiplier) {
        if (!isActive())
            return;

        rm.matModelSet(orientationMatrix);

        // Both cap colors are sent with their alpha replaced by colorMultiplier.
        sp.setUniform(42,
                colorStart.x,
                colorStart.y,
                colorStart.z,
                colorMultiplier);
        sp.setUniform(43,
                colorEnd.x,
                colorEnd.y,
                colorEnd.z,
                colorMultiplier);

        rm.render(rm.meshManager.getMeshByName("plasma_cap"));
    }

    // ==============================================================
    // Helpers
    // ==============================================================

    private float updatePath(float sTimeDelta) {
        lifeTime += sTimeDelta;

        // Calculate frac when entering, interpolate when exiting
        float lifeFrac;
        // When the span is exceeded, the points are placed at lifeFrac 1, lifeTime restarts at 0
        // and the overflow is returned rather than added.
        if (lifeTime > lifeSpan) {
            sTimeDelta = lifeTime - lifeSpan;
            lifeTime = 0.0f;
            lifeSpan = GlobalRand.floatRange(0.1f, 0.5f);
            lifeFrac = 1.0f;
        }
        else {
            sTimeDelta = 0.0f;
            lifeFrac = lifeTime / lifeSpan;
        }

        // Update locations
        for (int i = 0; i < controlCount; ++i) {
            final Vector3 source = pathControlSource[i];
            final Vector3 dest = pathControlDest[i];

            // Interpolates each control point between its destination and its source by lifeFrac.
            final float x = Utility.lerp(dest.x, source.x, lifeFrac);
            final float y = Utility.lerp(dest.y, source.y, lifeFrac);
            final float z = Utility.lerp(dest.z, source.z, lifeFrac);

            final Vector3 current = pathControlCurrent[i];
            // Saved so recalculateDestPath can use it as the next glide's source.
            current.set(x, y, z);

            path.setControl(i, x, y, z);
        }

        // Entering new path
        if (sTimeDelta > 0.0f) {
            // Reached only when a lifespan ended this step, because the overflow is then always
            // positive.
            recalculateDestPath();
        }

        return sTimeDelta;
    }

    private void initialize() {
        // The current points are randomized directly, then copied to source with new destinations
        // picked, so a fresh line starts mid-motion rather than from the reference points.
        recalculateRefPath();

        for (int i = 0; i < controlCount; ++i) {
            recalculateDestPoint(pathControlCurrent[i], i);
        }

        recalculateDestPath();

        lifeTime = 0.0f;
    }

    private void recalculateRefPath() {
        // Form default path
        for (int i = 0; i < controlCount; ++i) {
            // With two controls this gives 1/3 and 2/3, spacing the points evenly along the
            // segment between the ends.
            final float frac = (i + 1) / (float)(controlCount + 1);
            final float x = Utility.lerp(pathEnd.x, pathStart.x, frac);
            final float y = Utility.lerp(pathEnd.y, pathStart.y, frac);
            final float z = Utility.lerp(pathEnd.z, pathStart.z, frac);

            final Vector3 reference = pathControlReference[i];
            reference.set(x, y, z);
        }

        // Control the ends
        path.setStart(pathStart.x, pathStart.y, pathStart.z);
        path.setEnd(pathEnd.x, pathEnd.y, pathEnd.z);
    }

    private void recalculateDestPath() {
        for (int i = 0; i < controlCount; ++i) {
            // New source is the current destination
            final Vector3 current = pathControlCurrent[i];
            final Vector3 source = pathControlSource[i];
            final Vector3 dest = pathControlDest[i];

            // The new glide starts where the point is now, so there is no jump between lifespans.
            source.set(current);

            // New destination
            recalculateDestPoint(dest, i);
        }
    }

    private void recalculateDestPoint(Vector3 dest, int pathNdx) {
        // Start with default location
        final Vector3 ref = pathControlReference[pathNdx];
        // Destination is the reference point plus a uniform offset in [-chaos, chaos] on each
        // axis; zero chaos gives the reference point itself.
        dest.set(ref);

        // Randomize
        dest.add(
                GlobalRand.floatRange(-pathChaos.x, pathChaos.x),
                GlobalRand.floatRange(-pathChaos.y, pathChaos.y),
                GlobalRand.floatRange(-pathChaos.z, pathChaos.z));
    }
}
