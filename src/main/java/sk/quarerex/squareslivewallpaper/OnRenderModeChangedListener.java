/*
 * Callback type that receives a new render mode as an int.
 */
package sk.quarerex.squareslivewallpaper;

public abstract class OnRenderModeChangedListener {
	public abstract void onRenderModeChanged(int mode);
}
