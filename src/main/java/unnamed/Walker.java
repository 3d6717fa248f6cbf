/*
 * Moves a target point along scripted segments run by ScriptRunner. Each slide method loads one or
 * two segments, sets a starting target and a state code from 2 to 7. The caller then calls stepIn
 * or stepOut every frame; each copies the stepper value into target X or Y and, once the script
 * ends, sets state 1 or 0. The base point must be set with setBase first, because the slide ranges
 * are computed from it.
 */
package unnamed;

public class Walker
{
	private byte state;
	private ScriptRunner sr = new ScriptRunner();
	private int orgx;
	private int orgy;
	private int org2x;
	private int org2y;
	
	public void setBase(int x, int y)
	{
		setBaseX(x);
		setBaseY(y);
	}
	
	public void setBaseX(int n)
	{
		orgx = n;
	}

	public void setBaseY(int n)
	{
		orgy = n;
	}
	
	public int getTargetX()
	{
		return org2x;
	}
	
	public int getTargetY()
	{
		return org2y;
	}
	
	public byte getState()
	{
		return state;
	}

	/**
	 * The script runs from 0 to the base Y; the target Y starts at 0, because the local x holds 0.
	 */
	public void slideInFromTop()
	{
		int x = 0;
		int y = orgy;
		sr.initialize(1);
		sr.enqueue(x, y, 48, 48);
		sr.start();
		
		org2x = orgx;
		org2y = x;
		state = 2;
	}

	/**
	 * Runs from the base Y to one screen height below it: base Y 40 and height 320 give 40 to 360.
	 */
	public void slideOutDown()
	{
		int x = orgy;
		int y = orgy + GameCanvas.screenHeight;
		sr.initialize(1);
		sr.enqueue(x, y, 64, 16);
		sr.start();
		
		org2x = orgx;
		org2y = x;
		state = 3;
	}

	/**
	 * Two segments overshoot and come back: with base X 10 and width 240, the target goes from 250
	 * to -6 and then to 10.
	 */
	public void slideInFromRight()
	{
		int x = orgx + GameCanvas.screenWidth;
		int y = orgx - 16;
		int z = orgx;
		sr.initialize(2);
		sr.enqueue(x, y, -32, -48);
		sr.enqueue(y, z, 8, -2);
		sr.start();

		org2x = x;
		org2y = orgy;
		state = 4;
	}

	/**
	 * The target goes from the base X to 16 past it, then to the negated base X.
	 */
	public void slideOutLeft()
	{
		int x = orgx;
		int y = orgx + 16;
		int z = -orgx;
		sr.initialize(2);
		sr.enqueue(x, y, 8, -2);
		sr.enqueue(y, z, -32, -48);
		sr.start();

		org2x = x;
		org2y = orgy;
		state = 5;
	}

	/**
	 * The target goes from the negated base X to 16 past the base X, then back to the base X.
	 */
	public void slideInFromLeft()
	{
		int x = -orgx;
		int y = orgx + 16;
		int z = orgx;
		sr.initialize(2);
		sr.enqueue(x, y, 32, 48);
		sr.enqueue(y, z, -8, 2);
		sr.start();

		org2x = x;
		org2y = orgy;
		state = 6;
	}

	/**
	 * The target goes from the base X to 16 short of it, then to one screen width beyond the base.
	 */
	public void slideOutRight()
	{
		int x = orgx;
		int y = orgx - 16;
		int z = GameCanvas.screenWidth + orgx;
		sr.initialize(2);
		sr.enqueue(x, y, -8, 2);
		sr.enqueue(y, z, 32, 48);
		sr.start();

		org2x = x;
		org2y = orgy;
		state = 7;
	}

	public void markRunning()
	{
		state = 1;
	}
	
	public void markStopped()
	{
		state = 0;
	}
	
	/**
	 * Copies the current stepper value into the target X (horizontal true) or Y; when the script ends
	 * it switches to state 1.
	 */
	public void stepIn(boolean horizontal)
	{
		// The runner is advanced before its value is read, so each call applies that frame's step.
		sr.update();
		int x = sr.getStepper().getValue();
		if (horizontal)
		{
			org2x = x;
		}
		else
		{
			org2y = x;
		}
		if (!sr.isRunning())
		{
			markRunning();
		}
	}
	
	/**
	 * Same as stepIn but switches to state 0 when the script ends.
	 */
	public void stepOut(boolean horizontal)
	{
		sr.update();
		int y = sr.getStepper().getValue();
		if (horizontal)
		{
			org2x = y;
		}
		else
		{
			org2y = y;
		}
		if (!sr.isRunning())
		{
			markStopped();
		}
	}
}
