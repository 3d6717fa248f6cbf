/*
 * Links a selection device, a printer driver and an SMS payment display. A key press loads receipt
 * text lines from the printer and starts a payment, and getHint and getLabel later read those
 * lines back. The printer's device type, read once in the constructor, picks the path: 0 uses
 * pageCount, and 1 uses a per-item value that storeEntry must have registered first.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

 public class ReceiptPrinter extends Screen implements OptionItem
{
	private SmsPayment display;
	private BaseScreen device;

	private int pageCount;

	/**
	 * The constructor replaces this value, as it does operatorId; only deviceCode keeps its
	 * initial value.
	 */
	private int terminalId = 0x002B;

	private String operatorId = "001";

	private String deviceCode = "Z600";

	/**
	 * Only 0 and 1 load lines; any other value leaves both line arrays null.
	 */
	private int mode;

	private PrinterDriver printer;

	private String[] headerLines;

	private String[] bodyLines;

	private Hashtable textByKey;

	private Hashtable valueByKey;

	public ReceiptPrinter(int pageCount, int terminalId, String operatorId, boolean smsEnabled,
			MIDlet midlet, BaseScreen device)
	{
		display = new SmsPayment(this, smsEnabled);
		display.setSmsTip("");
		display.setServicePhone("");
		this.device = device;
		this.pageCount = pageCount;
		this.terminalId = terminalId;
		this.operatorId = operatorId;
		printer = new PrinterDriver(midlet);
		mode = printer.getDeviceType();
		textByKey = new Hashtable();
		valueByKey = new Hashtable();
	}

	/**
	 * In mode 1, itemId needs an entry from storeEntry, or getValueFor unboxes null and throws
	 * NullPointerException. Mode 0 ignores itemId when loading and uses pageCount as both the page
	 * and the unit price.
	 */
	void onKey(int itemId, int price)
	{
		device.setCursor(itemId, price);

		switch (mode)
		{
		case 0:
			headerLines = printer.loadPage(pageCount);
			display.setUnitPrice(pageCount);
			break;

		case 1:
			int value = getValueFor(itemId);
			bodyLines = printer.loadPage(value, terminalId);
			display.setUnitPrice(price);
			break;
		}

		String label = device.labelOf(itemId);
		display.startPayment(label, price);
	}

	void onClose()
	{
		display.start();
	}

	public String getHint()
	{
		StringBuffer buffer = new StringBuffer();

		// Reads the lines loaded by onKey, so calling this before any click throws
		// NullPointerException.
		switch (mode)
		{
		case 0:
			buffer.append(new StringBuffer(String.valueOf(headerLines[0])).append(" ").toString());
			buffer.append(buildInfoLine());
			break;

		case 1:
			buffer.append(bodyLines[0]);
			break;
		}

		String hint = buffer.toString();

		// When isPaused() holds, the text is also echoed to standard output, as getLabel does too.
		if (isPaused())
			System.out.println(hint);

		return hint;
	}

	public String getLabel()
	{
		String label = "";

		switch (mode)
		{
		case 0:
			label = headerLines[1];
			break;

		case 1:
			label = bodyLines[1];
			break;
		}

		if (isPaused())
			System.out.println(label);

		return label;
	}

	/**
	 * Joins eleven space-separated fields, with deviceCode both third and last and no trailing
	 * space. A cursor with no stored text gives the word null, since String.valueOf prints a null
	 * reference that way.
	 */
	private String buildInfoLine()
	{
		String date = printer.getDate();
		String time = printer.getTime();
		String receiptNumber = printer.getReceiptNumber();
		String amount = printer.getAmount();
		String cardNumber = printer.getCardNumber();
		int cursor = device.getCursor();

		StringBuffer buffer = new StringBuffer();

		buffer.append(new StringBuffer(String.valueOf(terminalId)).append(" ").toString());
		buffer.append(new StringBuffer(String.valueOf(operatorId)).append(" ").toString());
		buffer.append(new StringBuffer(String.valueOf(deviceCode)).append(" ").toString());
		buffer.append(new StringBuffer(String.valueOf(date)).append(" ").toString());
		buffer.append(new StringBuffer(String.valueOf(time)).append(" ").toString());
		buffer.append(new StringBuffer(String.valueOf(receiptNumber)).append(" ").toString());
		buffer.append(new StringBuffer(String.valueOf(amount)).append(" ").toString());
		buffer.append(new StringBuffer(String.valueOf(cardNumber)).append(" ").toString());
		buffer.append(new StringBuffer(String.valueOf(getTextFor(cursor))).append(" ").toString());
		buffer.append(new StringBuffer(String.valueOf(device.formatValue(cursor))).append(" ")
				.toString());
		buffer.append(deviceCode);

		return buffer.toString();
	}

	public void moveUp()
	{
		device.setMode((byte) 4);
	}

	public void moveDown()
	{
		device.setMode((byte) 2);
	}

	public void activate()
	{
		device.setMode((byte) 3);
	}

	public void setLabel(String label)
	{
		device.onMessage(label);
	}

	/**
	 * A repeated key replaces both earlier entries, and Hashtable throws NullPointerException for
	 * a null text.
	 */
	public void storeEntry(int key, String text, int value)
	{
		Integer integer = new Integer(key);

		textByKey.put(integer, text);
		valueByKey.put(integer, new Integer(value));
	}

	private String getTextFor(int key)
	{
		Integer integer = new Integer(key);

		return (String) textByKey.get(integer);
	}

	private int getValueFor(int key)
	{
		Integer integer = new Integer(key);

		return ((Integer) valueByKey.get(integer)).intValue();
	}
}
