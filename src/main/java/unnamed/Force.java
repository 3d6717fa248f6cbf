package unnamed;

/**
 * The Force class is the abstract base class for the forces a SpriteLayer applies to its
 * boxes. It provides basic
 * enable/disable capabilities as well as its basic function:
 * {@link #apply(Box)}.
 */
public abstract class Force {

	/**
	 * The enabled state of Force objects.
	 */
	protected boolean enabled = true;

	/**
	 * Enables this Force
	 */
	public void enable() {
		enabled = true;
	}

	/**
	 * Disables this Force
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
