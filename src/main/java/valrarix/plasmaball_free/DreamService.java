/*
 * Hands the base dream service an IsolatedRenderer whenever createRenderer is called.
 */
package valrarix.plasmaball_free;

import valrarix._engine30.BaseDreamService;
import valrarix._engine30.BaseRenderer;

public class DreamService extends BaseDreamService {
	@Override
	protected BaseRenderer createRenderer() {
		return new IsolatedRenderer();
	}
}
