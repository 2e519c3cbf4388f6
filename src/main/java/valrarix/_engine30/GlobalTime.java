package valrarix._engine30;

/**
 * Frame time: sTimeDelta is the seconds between the last two updateTime calls (0 after the first).
 */
public class GlobalTime {
	public float sTimeDelta = 0.0f;
	private long lastNs = -1;

	public void updateTime() {
		final long now = System.nanoTime();
		sTimeDelta = lastNs < 0 ? 0.0f : (now - lastNs) / 1e9f;
		lastNs = now;
	}
}
