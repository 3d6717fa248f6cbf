/*
 * Base for screens that receive key and close callbacks; one static paused flag is shared by every
 * screen.
 */
package unnamed;

public abstract class Screen {
	private static boolean paused;
	
	abstract void onKey(int x, int y);
	abstract void onClose();

	public static void setPaused(boolean paused) {
		Screen.paused = paused;
	}
	
	protected boolean isPaused() {
		return paused;
	}

}
