package unnamed;

/**
 * Sends one SMS for SmsPayment: write returns when the message went out and throws an unchecked
 * exception when it did not.
 *
 * STAND-IN: the SMS billing service is not available here (no messaging API on this platform),
 * so create always hands out Unavailable, whose write always fails. Every SMS purchase therefore
 * ends unpaid, in the payment dialog's failure branch. EmptyHandler accepts every write and must
 * not be handed out here.
 */
public abstract class Storage
{
	public abstract void write(String phone, String text);

	/**
	 * async asks for a sender that sends on its own thread; the stand-in never sends either way.
	 */
	static Storage create(boolean async)
	{
		return new Unavailable();
	}

	/**
	 * Stand-in for the unavailable SMS billing service: no message can be sent.
	 */
	private static class Unavailable extends Storage
	{
		public void write(String phone, String text)
		{
			throw new SecurityException("SMS billing service not available");
		}
	}
}
