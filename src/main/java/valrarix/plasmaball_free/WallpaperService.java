/*
 * Supplies the base wallpaper service with a new IsolatedRenderer on each createRenderer call.
 */
package valrarix.plasmaball_free;

import valrarix._engine30.BaseWallpaperService;

public class WallpaperService extends BaseWallpaperService<IsolatedRenderer>
{
	@Override
	protected IsolatedRenderer createRenderer() { return new IsolatedRenderer(); }

}
