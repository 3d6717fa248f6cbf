/*
 * Holds an int array given by the caller without copying it; setValues swaps the array held.
 */
package unnamed;

public class IndexList
{
	private int[] values;
	private int lastPos = -1;
	private int step = 1;

	public IndexList()
	{	
	}
	public IndexList(int[] values1)
	{
		setValues(values1);
	}
	
	public void setValues(int[] values1)
	{
		values = values1;
	}
}
