/*
 * One SMS purchase record: PaymentService fills it from /ddp, PendingSmsWorker advances it and
 * RecordStorage saves it. Strings start empty so a one-step charge can be saved.
 */
package unnamed;

public final class Charge {
	public int version;
	public int price;
	public int count;
	public int sentCount;
	public String confirmText = "";
	public String key = "";
	public String description = "";
	public String firstNumber = "";
	public String firstContent = "";
	public boolean hasHashTag;
	public long firstSentTime;
}
