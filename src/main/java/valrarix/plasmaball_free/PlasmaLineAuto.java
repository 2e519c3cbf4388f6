/*
 * Moves a plasma line's direction by itself: the end direction drifts across the unit sphere
 * between random targets, each leg lasting 1 to 4 s with smoothed interpolation. Each update runs
 * the base animation and then sets the next direction. The line is made active with thickness 2 on
 * construction.
 */
package valrarix.plasmaball_free;

import valrarix._engine30.GlobalRand;
import valrarix._engine30.Utility;
import valrarix._engine30.Vector3;

public class PlasmaLineAuto extends PlasmaLine {
    // ==============================================================
    // General
    // ==============================================================

    private static final GlobalRand.DomainSphere domain = new GlobalRand.DomainSphere(new Vector3(), 0.5f, 1.0f);

    private float driftTimeS = 0.0f;
    /**
     * Length of the current drift leg, redrawn from [1, 4] s after each leg.
     */
    private float driftTimeSLimit = GlobalRand.floatRange(1.0f, 4.0f);

    private final Vector3 driftPosStart = new Vector3();
    private final Vector3 driftPosDest = new Vector3();
    private final Vector3 driftPos = new Vector3();

    // ==============================================================
    // Much Ado About Nothing
    // ==============================================================

    public PlasmaLineAuto() {
        // The first target is a random point from the shared sphere domain, normalized to a
        // direction; recalculateDestination then makes it the start and perturbs it into a new
        // target.
        domain.generate(driftPosDest);
        driftPosDest.normalize();
        setEnd(driftPosDest.x, driftPosDest.y, driftPosDest.z);
        recalculateDestination();

        setThickness(2);
        // Activating here runs the base initialize, so the line animates from its first update.
        setActive(true);
    }

    // ==============================================================
    // Override
    // ==============================================================

    @Override
    public void update(float sTimeDelta) {
        // The base update builds its rotation from the direction set at the end of the previous
        // update, so the drawn direction trails by one frame.
        super.update(sTimeDelta);

        driftTimeS += sTimeDelta;
        if (driftTimeS > driftTimeSLimit) {
            // The excess time carries into the next leg, and driftPos takes the reached target
            // before a new target is drawn.
            driftTimeS -= driftTimeSLimit;
            driftTimeSLimit = GlobalRand.floatRange(1.0f, 4.0f);
            driftPos.set(driftPosDest);
            recalculateDestination();
        }
        else {
            // The smoothed fraction eases each leg in and out.
            float frac = Utility.lerpSmooth(driftTimeS / driftTimeSLimit);
            Vector3.lerp(driftPos, driftPosDest, driftPosStart, frac);
        }

        // Drive
        driftPos.normalize();
        // Normalizing keeps the direction on the unit sphere, because interpolating between unit
        // vectors gives a shorter vector.
        setEnd(driftPos.x, driftPos.y, driftPos.z);
    }

    // ==============================================================
    // Helpers
    // ==============================================================

    private void recalculateDestination() {
        // Current dest becomes source
        driftPosStart.set(driftPosDest);

        // Generate new position
        driftPosDest.x += GlobalRand.floatRange(-0.5f, 0.5f);
        // Each axis moves by up to 0.5 before normalizing, so each new target is a perturbed copy
        // of the previous one.
        driftPosDest.y += GlobalRand.floatRange(-0.5f, 0.5f);
        driftPosDest.z += GlobalRand.floatRange(-0.5f, 0.5f);
        driftPosDest.normalize();
    }
}
