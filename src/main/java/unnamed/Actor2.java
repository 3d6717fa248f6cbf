package unnamed;

/**
 * The Actor2 class is the abstract base class for actors. It provides basic
 * enable/disable capabilities as well as its basic function:
 * {@link #apply(Box)}.
 */
public abstract class Actor2 {

	/**
	 * The enabled state of Actor2 objects.
	 */
	protected boolean enabled = true;

	/**
	 * Enables this Actor2
	 */
	public void enable() {
		enabled = true;
	}

	/**
	 * Disables this Actor2
	 */
	public void disable() {
		enabled = false;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * It is up to the subclass to define what action takes place on the
	 * given box.
	 */
	public abstract void apply(Box b);
	
}
