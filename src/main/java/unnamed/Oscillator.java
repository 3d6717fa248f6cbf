package unnamed;

/**
 * An {@link Oscillator} is an extremely simple class that is used to track a
 * value over time. It has two modes (wrap-around and seesaw) and during its
 * advance() method it will move by StepSize; in wrap-around mode it wraps
 * at the period, in seesaw mode it reverses direction as it hits the min and
 * max boundary.
 */
public class Oscillator
{

	private int period;
	private int position;
	/** What mode of movement will the oscillator observe? */
	private byte mode;

	private byte stepSize;

	/**
	 * Constructs a new oscillator with a period.
	 */
	Oscillator(int period)
	{
		// Period must be nonzero, because advance divides by it in both modes.
		this.period = period;
		position = 0;
		mode = 1;
		stepSize = 1;
	}

	/**
	 * Sets the direction and magnitude of the oscillator movement.
	 */
	public void setSpeed(int speed)
	{
		// Cast to byte, so values outside -128 to 127 wrap.
		stepSize = (byte)speed;
	}

	public void setMode(byte mode)
	{
		this.mode = mode;
	}

	public void setPhase(int phase)
	{
		position = phase;
	}

	public int getValue()
	{
		return position;
	}

	public void advance()
	{
		if (mode == 1)
		{ // wrap-around
			// Java's % keeps the sign of the dividend, so a negative position is taken back into
			// 0 .. period - 1.
			position = position + stepSize;
			position = position % period;
			if (position < 0)
			{
				position += period;
			}
		}
		else if (mode == 2)
		{ // seesaw
			position = position + stepSize;

			// In seesaw mode, hitting the period exactly bounces to period - 1 and reverses the
			// step; overshooting or going below zero reflects the position and reverses the step
			// too.
			if (position == period)
			{
				position = period - 1;
				stepSize = (byte) (-stepSize);
			}
			else if (position > period)
			{
				position = position % period;
				position = period - position;
				stepSize = (byte) (-stepSize);
			}
			else if (position < 0)
			{
				position = position % period;
				position = -position;
				stepSize = (byte) (-stepSize);
			}
		}
	}
}
