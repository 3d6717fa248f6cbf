/*
 * Holds a Screen made by the subclass, a cursor and key-to-number and key-to-label tables for a
 * screen. The Screen is built once in the constructor and later receives key events through
 * applyPosition and the close call through dismiss. A mode byte is set to 0 after each forwarded
 * key and to 1 before closing. fireAction reports the stored width-like cursor value to the
 * subclass's onAction.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Base for screens; the concrete Screen comes from createView, which runs inside this
 * constructor before subclass fields are set.
 */
public abstract class BaseScreen
{
	private Screen scr;
	private int with;//width;
	private int high;//height;
	private Hashtable values = new Hashtable();
	private Hashtable strs1 = new Hashtable();
	private byte flag;
	/**
	 * Called from the BaseScreen constructor, so an override runs before the subclass's own field
	 * initializers and must not rely on them.
	 */
	protected abstract Screen createView();
	protected abstract void onAction(int x, boolean press);
	protected abstract void onMessage(String s);

	public BaseScreen()
	{
		scr = createView();
	}
	void setCursor(int widthx, int heighty)
	{
		with= widthx;
		high = heighty;
	}
	int getCursor()
	{
		return with;
	}
	/**
	 * The number and the label go under the same Integer key, so a later call with that key
	 * replaces both.
	 */
	public void putEntry(int key, int value, String data)
	{
		Integer i = new Integer(key);
		values.put(i, new Integer(value));
		strs1.put(i, data);
	}
	/**
	 * Throws NullPointerException for a key never passed to putEntry.
	 */
	int getValue(int key)
	{
		Integer i = new Integer(key);
		return ((Integer)values.get(i)).intValue();
	}
	String labelOf(int key)
	{
		Integer i = new Integer(key);
		return (String)strs1.get(i);
	}
	/**
	 * Any value below 10, negatives included, gets a leading "0": 7 gives "07", while 12 gives
	 * "12".
	 */
	String formatValue(int key)
	{
		String s = "";
		int value = getValue(key);
		if (value < 10)
		{
			StringBuffer buf = new StringBuffer("0");
			buf.append(value);
			s = buf.toString();
		}
		else
		{
			StringBuffer buf = new StringBuffer();
			buf.append(value);
			s = buf.toString();
		}
		return s;
	}
	protected void setMode(byte b)
	{
		flag = b;
	}
	protected byte getMode()
	{
		return flag;
	}
	public void applyPosition(int key, int param)
	{
		scr.onKey(key, param);
		setMode((byte)0);
	}
	/**
	 * The mode is set to 1 before onClose runs, so the Screen already sees mode 1 during that
	 * call.
	 */
	protected void dismiss()
	{
		setMode((byte)1);
		scr.onClose();
	}
	protected void fireAction(boolean press)
	{
		onAction(getCursor(), press);
	}
}
