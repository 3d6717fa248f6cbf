package unnamed;

import java.util.Calendar;

import javax.microedition.midlet.MIDlet;

/**
 * SMS billing settings for ReceiptPrinter. The number and text of each message are read from the
 * application properties "SmsNumber" and "SmsText"; a missing property (or no MIDlet) gives null.
 * Only the header mode, device type 0, is set up. The extra receipt fields are the current date
 * and time, a running receipt number, the amount of the last loaded page and the property
 * "SmsCard".
 */
public class PrinterDriver
{
	private MIDlet midlet;
	private int receiptNumber;
	private int amount;

	public PrinterDriver(MIDlet midlet)
	{
		this.midlet = midlet;
	}

	private String property(String key)
	{
		if (midlet == null)
			return null;
		return midlet.getAppProperty(key);
	}

	/**
	 * 0: header mode, ReceiptPrinter loads pages by page count.
	 */
	public int getDeviceType()
	{
		return 0;
	}

	/**
	 * Header mode: [0] text prefix, [1] number, for messages of pageCount each.
	 */
	public String[] loadPage(int pageCount)
	{
		receiptNumber++;
		amount = pageCount;
		return new String[] { property("SmsText"), property("SmsNumber") };
	}

	/**
	 * Body mode: [0] the whole text for item value at the terminal, [1] number.
	 */
	public String[] loadPage(int value, int terminalId)
	{
		receiptNumber++;
		amount = value;
		String text = new StringBuffer(String.valueOf(property("SmsText"))).append(' ').append(terminalId)
				.append(' ').append(value).toString();
		return new String[] { text, property("SmsNumber") };
	}

	// yyyymmdd
	public String getDate()
	{
		Calendar c = Calendar.getInstance();
		return digits(c.get(Calendar.YEAR), 4) + digits(c.get(Calendar.MONTH) + 1, 2)
				+ digits(c.get(Calendar.DAY_OF_MONTH), 2);
	}

	// hhmmss
	public String getTime()
	{
		Calendar c = Calendar.getInstance();
		return digits(c.get(Calendar.HOUR_OF_DAY), 2) + digits(c.get(Calendar.MINUTE), 2)
				+ digits(c.get(Calendar.SECOND), 2);
	}

	public String getReceiptNumber()
	{
		return String.valueOf(receiptNumber);
	}

	public String getAmount()
	{
		return String.valueOf(amount);
	}

	public String getCardNumber()
	{
		return property("SmsCard");
	}

	private static String digits(int value, int width)
	{
		String s = String.valueOf(value);
		while (s.length() < width)
			s = "0" + s;
		return s;
	}
}
