/*
 * Runs a thread that polls every 150 ms and, when pending is set, carries out one SMS step of a
 * purchase stored in the owner's payment record. The first message goes to firstNumber with
 * firstContent when both are present and firstSentTime is 0. After that, each confirmation message
 * adds price to version until version equals the item price. After each step it saves the record,
 * updates the owner's soft keys and messages, and clears pending, so setting pending once causes
 * at most one send.
 */
package unnamed;

import com.xdd.GameScreen;

public final class PendingSmsWorker extends Thread {
	private GameScreen owner;
	/**
	 * Set by other code to request one step; this thread clears it after acting.
	 */
	public boolean pending;

	public PendingSmsWorker(GameScreen owner) {
		this.owner = owner;
		this.pending = false;
		// The thread starts here and its loop never exits, so each instance keeps polling for as
		// long as the program runs.
		this.start();
	}

	public final void run() {
		while (true) {
			try {
				if (this.pending) {
					String errMsg;
					// If the first message is already sent or has no number or content, the code
					// goes to the follow-up branch.
					if (GameScreen.getPayment(this.owner).firstNumber == null
							|| GameScreen.getPayment(this.owner).firstNumber.length() == 0
							|| GameScreen.getPayment(this.owner).firstContent == null
							|| GameScreen.getPayment(this.owner).firstContent.length() == 0
							|| GameScreen.getPayment(this.owner).firstSentTime != 0L) {
						// When version has already reached the price, nothing is sent and pending
						// is simply cleared.
						if (GameScreen.getPayment(this.owner).version < GameScreen.getPrice(this.owner)) {
							if (SmsSender.send(GameScreen.getPayment(this.owner).confirmText,
									GameScreen.getPayment(this.owner).key)) {
								// For example, with price 2 and an item price of 4, version goes 0
								// to 2 to 4, and only the second send reaches the success branch.
								GameScreen.getPayment(this.owner).version = GameScreen.getPayment(this.owner).version
										+ GameScreen.getPayment(this.owner).price;
								GameScreen.getPayment(this.owner).sentCount = GameScreen.getPayment(this.owner).sentCount + 1;
								RecordStorage.save(GameScreen.getPayment(this.owner), GameScreen.getItemKey(this.owner),
										GameScreen.getPrice(this.owner));
								GameScreen.setSoftKeys(this.owner, "文字不变", "返回");
								if (GameScreen.getPayment(this.owner).version == GameScreen.getPrice(this.owner)) {
									// Only reaching the full amount shows the success message and
									// ends sending. Any smaller total offers the next step and
									// resets the confirmed flag.
									GameScreen.setSoftKeys(this.owner, "", "返回游戏");
									errMsg = "恭喜您获得" + GameScreen.getItemName(this.owner) + "，成功购买，费用为"
											+ GameScreen.getPrice(this.owner) + "元，mobile.sharing.example分享！";
									GameScreen.showMessage(this.owner, "发送状态", errMsg, false);
									GameScreen.setSending(this.owner, false);
								} else {
									GameScreen.setSoftKeys(this.owner, "下一步", "文字不变");
									GameScreen.setConfirmed(this.owner, false);
								}
							} else {
								GameScreen.setSoftKeys(this.owner, "确定", "返回");
								// The failed message is numbered sentCount + 1, one past those
								// already sent.
								errMsg = "发送第" + (GameScreen.getPayment(this.owner).sentCount + 1)
										+ "条短信失败，点击“确定”重新再试，点击“返回”，回到游戏。";
								GameScreen.showMessage(this.owner, "发送状态", errMsg, true);
							}
						}
					} else {
						if (SmsSender.send(GameScreen.getPayment(this.owner).firstNumber,
								GameScreen.getPayment(this.owner).firstContent)) {
							GameScreen.getPayment(this.owner).firstSentTime = System.currentTimeMillis();
							GameScreen.getPayment(this.owner).sentCount = GameScreen.getPayment(this.owner).sentCount + 1;
							RecordStorage.save(GameScreen.getPayment(this.owner), GameScreen.getItemKey(this.owner),
									GameScreen.getPrice(this.owner));
							// After the first message succeeds, the flow is marked confirmed so
							// that later steps take the follow-up branch.
							GameScreen.setConfirmed(this.owner, true);
							GameScreen.setSoftKeys(this.owner, "下一步", "返回");
						} else {
							GameScreen.setSending(this.owner, false);
							GameScreen.setSoftKeys(this.owner, "确定", "返回");
							errMsg = "发送第" + (GameScreen.getPayment(this.owner).sentCount + 1)
									+ "条短信失败，点击“确定”重新再试，点击“返回”，回到游戏。";
							GameScreen.showMessage(this.owner, "发送状态", errMsg, true);
						}

					}
					this.pending = false;
				}

				Thread.sleep(150L);
			} catch (InterruptedException e) {
				// An interrupt only prints the stack trace, and the loop keeps polling.
				e.printStackTrace();
			}
		}
	}
}
