/*
 * Sells an item by text messages, taking any balance left from earlier purchases into account.
 * startPayment must be called first: it works out the amount still owed and writes a price notice
 * into the OptionItem's label. start then runs run on a new thread, and each run sends at most one
 * message before it reports success or asks for the next confirmation. The balance is kept as
 * decimal text in record 1 of the record store "ye.sy" and is written back at the end of every
 * run.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public class SmsPayment implements Runnable
{
	private String tip2 = "客服电话：010-00000000";
	private String tip = "短信点播看游戏秘技，";
	private String tip3 = "";
	private String modifyOk = "数据已存储。";
	private Thread threadSmsPayment;
	private Storage sendMessage;
	private OptionItem optionItemInstance;
	private int price;
	private int ye;
	private int yePrice;
	private int hasSend;
	// 资费
	private int midletPrice = 1;
	private String tempMesage;

	public SmsPayment(OptionItem obj, boolean isSendMessageByAsynch)
	{
		optionItemInstance = obj;
		sendMessage = Storage.create(isSendMessageByAsynch);
	}

	public void setServicePhone(String str)
	{
		tip2 = str;
	}

	public void setSmsTip(String str)
	{
		tip = str;
	}

	public void setUnitPrice(int n)
	{
		midletPrice = n;
	}

	private void resetSendCount()
	{
		hasSend = 0;
	}

	/**
	 * Example: with a stored balance of 3 and a price of 5, 2 remains owed. With a balance of 8,
	 * nothing is owed and the notice says 3 will be left.
	 */
	public void startPayment(String resName, int resPrice)
	{
		resetSendCount();
		price = resPrice;
		yePrice = readYePrice();
		if (yePrice > 0)
		{
			if (yePrice < resPrice)
				ye = resPrice - yePrice;
			else
				ye = 0;
		}
		else
		{
			ye = resPrice;
		}
		
		// These start empty, so the check further down adds the balance lines only when one of
		// them was filled.
		String myTip2 = new String();
		String myTip3 = new String();
		if (yePrice != 0)
		{
			StringBuffer t = new StringBuffer();
			t.append("由于您上次存余");
			t.append(yePrice);
			t.append("元，");
			t.append("所以本次只需支付信息费");
			t.append(ye);
			t.append("元，");
			t.append("需发送");
			t.append(getTime(ye, midletPrice));
			t.append("条短信，");
			t.append(midletPrice);
			t.append("元/条（不含通信费）。");

			myTip2 = t.toString();
		}
		if (ye == 0)
		{
			StringBuffer t = new StringBuffer();
			t.append("发送成功后您将剩余");
			t.append(yePrice - resPrice);
			t.append("元。");

			myTip3 = t.toString();
		}
		StringBuffer t = new StringBuffer();
		t.append(tip);
		t.append(resName);
		t.append("需支付信息费");
		t.append(resPrice);
		t.append("元，");
		t.append("需发送");
		t.append(getTime(resPrice, midletPrice));
		t.append("条短信，");
		t.append(midletPrice);
		t.append("元/条（不含通信费）。");
		if (!myTip2.equals("") || !myTip3.equals(""))
		{
			t.append("\n");
			t.append(myTip2);
			t.append(myTip3);
		}
		if (!tip2.equals(""))
		{
			t.append("\n");
			t.append(tip2);
		}
		if (!tip3.equals(""))
		{
			t.append("\n");
			t.append(tip3);
		}
		showAlter(t.toString());
	}

	public void start()
	{
		startThread();
	}

	private void showAlter(String str)
	{
		tempMesage = str;
		optionItemInstance.setLabel(tempMesage);
	}

	/**
	 * String.valueOf turns a null message into "null", so run clears the message with
	 * showAlter("") before it appends anything.
	 */
	private void appendToAlter(String str)
	{
		showAlter(new StringBuffer(String.valueOf(tempMesage)).append(str).toString());
	}

	/**
	 * Returns 0 when no record exists. Text that does not parse as an integer makes parseInt
	 * throw.
	 */
	private int readYePrice()
	{
		int ret = 0;
		byte[] arr = read("ye.sy");
		if(arr!=null) ret = Integer.parseInt(new String(arr,0,arr.length));
		return ret;
	}

	private void setYePrice(int n)
	{
		String t = String.valueOf(n);
		write("ye.sy", t.getBytes());
	}

	/**
	 * Each call starts a separate thread; nothing here waits for or stops an earlier one.
	 */
	private void startThread()
	{
		threadSmsPayment = null;
		threadSmsPayment = new Thread(this);
		threadSmsPayment.start();
	}

	private void sendSms()
	{
		int t = hasSend + 1;
		appendToAlter(new StringBuffer("第").append(t).append("条短信发送中，请稍候……\n").toString());
		{
			// The OptionItem's label and hint are passed to Storage.write as its first and second
			// arguments.
			String phone1 = optionItemInstance.getLabel();
			String content1 = optionItemInstance.getHint();
			sendMessage.write(phone1, content1);
		}
		appendToAlter(new StringBuffer("第").append(t).append("条短信发送成功。\n").toString());

		// The count goes up only after write returns without an exception, so the failure
		// message's "hasSend + 1" names the message that failed.
		hasSend++;
	}

	public void run()
	{
		try
		{
			showAlter("");

			// Trace with price 5, balance 3 and unit price 1: the first run sends, the balance
			// becomes 4 and 1 is still owed, so the user is asked to confirm again. The next run
			// sends, the balance reaches 5 and the owed amount reaches 0.
			if (ye > 0)
			{
				sendSms();

				yePrice = yePrice + midletPrice;
				ye = price - yePrice;
			}
			if (ye <= 0)
			{
				StringBuffer str1 = new StringBuffer();
				str1.append("付费成功！");
				appendToAlter(str1.toString());
				appendToAlter(modifyOk);
				optionItemInstance.moveDown();

				// On success the price is taken out of the balance, and any shortfall is clamped
				// to 0. A balance of 8 against a price of 5 sends nothing and stores 3.
				yePrice = yePrice - price;
				if (yePrice <= 0)
					yePrice = 0;
			}
			else
			{
				StringBuffer str1 = new StringBuffer();
				str1.append("您已成功发送");
				str1.append(hasSend);
				str1.append("条，还需发送");
				str1.append(getTime(ye, midletPrice));
				str1.append("条。");
				str1.append("\n");
				appendToAlter(str1.toString());
				str1 = new StringBuffer();
				str1.append("点击“确定”开始发送第");
				str1.append(hasSend + 1);
				str1.append("条短信，");
				str1.append(midletPrice);
				str1.append("元/条（不含通信费）。");
				str1.append("\n");
				str1.append("点击“返回”放弃购买（您已支付的费用下次仍可使用）。");

				appendToAlter(str1.toString());

				optionItemInstance.moveUp();
			}
		}
		catch (Exception ex)
		{
			StringBuffer str1 = new StringBuffer();
			str1.append("第").append(hasSend + 1).append("条短信发送失败！").append("\n");
			appendToAlter(str1.toString());
			str1 = new StringBuffer();
			str1.append("您已成功付费").append(yePrice).append("元，尚有").append(ye).append("元未支付。").append("\n");
			str1.append("点击“重试”继续发送短信，");
			str1.append("点击“返回”放弃购买（您已支付的费用会被记录，下次仍可使用）。");
			appendToAlter(str1.toString());
			optionItemInstance.activate();
		}
		finally
		{
			// Runs after both success and failure, so any amount already paid is kept for the next
			// purchase.
			setYePrice(yePrice);
		}
	}

	// Number of messages needed to pay the given amount at the given price per message.
	private static int getTime(int n, int unitPrice)
	{
		// Integer division rounds down: 5 at 2 per message gives 2. A unit price of 0 throws
		// ArithmeticException.
		return n / unitPrice;
	}

	/**
	 * Opens the store, creating it if absent, and returns record 1 or null. Any error is printed
	 * and also yields null.
	 */
	private static byte[] read(String recordName)
	{
		byte[] ret = null;
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore(recordName, true);
			if (rs.getNumRecords() > 0)
			{
				ret = rs.getRecord(1);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (rs != null)
			{
				try
				{
					rs.closeRecordStore();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				rs = null;
			}
		}
		return ret;
	}

	/**
	 * Overwrites record 1 or adds the first record. Errors are only printed, so the caller is not
	 * told when a write fails.
	 */
	private static void write(String recordName, byte[] data)
	{
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore(recordName, true);
			if (rs.getNumRecords() > 0)
			{
				rs.setRecord(1, data, 0, data.length);
			}
			else
			{
				rs.addRecord(data, 0, data.length);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (rs != null)
			{
				try
				{
					rs.closeRecordStore();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				rs = null;
			}
		}
	}
}
