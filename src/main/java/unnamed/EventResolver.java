/*
 * Turns a random event into a reward and an array of strings for the caller. resolve rolls once
 * and picks a ChanceTable by event code. resolveRange walks that table's bands to set an action
 * flag, heal fully, or grant money, points or cards drawn from the tier table through check.
 * Element 0 of each array tells its form: "0" a message, "1" a label and amount, "2" card kind and
 * name pairs.
 */
package unnamed;

// 事件解析器
public final class EventResolver {

	/**
	 * Card ids in eight tiers; row i pairs with drop rate probabilities[i + 5], so tables used
	 * here need at least 13 rates.
	 */
	private byte[][] table = {
			{ 1, 4, 10, 12, 13 },
			{ 9, 11, 14, 42, 50 },
			{ 2, 5, 7, 15, 17, 19, 35, 43, 51, 58 },
			{ 16, 18, 20, 36, 37, 38, 44, 52, 59 },
			{ 3, 6, 23, 39, 40, 45, 53 },
			{ 8, 21, 25, 41, 54, 60, 61 },
			{ 24, 46, 47, 55, 62, 63 },
			{ 26, 48, 49, 56, 57, 64, 65 } };

	/**
	 * Event codes 71, 74, 140, 184 and 186 map to fixed tables; 101 to 105 share tables 9 to 11
	 * chosen by subType 1 to 3, and any other code or subType yields the nothing-found message
	 * with no reward applied.
	 */
	public final String[] resolve(PlayerCharacter player, int chance, int subType) {
		byte randomValue = (byte) GameUtil.randomBelow(101);
		switch (chance) {
		case 71:
			return resolveRange(player, randomValue, new ChanceTable(4).getRates());
		case 74:
			return resolveRange(player, randomValue, new ChanceTable(7).getRates());
		case 101:
		case 102:
		case 103:
		case 104:
		case 105:
			switch (subType) {
			case 1:
				return resolveRange(player, randomValue, new ChanceTable(9).getRates());
			case 2:
				return resolveRange(player, randomValue, new ChanceTable(10).getRates());
			case 3:
				return resolveRange(player, randomValue, new ChanceTable(11).getRates());
			default:
				return (new String[] { "0", "  似乎什么都没有!" });
			}
		case 140:
			return resolveRange(player, randomValue, new ChanceTable(6).getRates());
		case 184:
			return resolveRange(player, randomValue, new ChanceTable(8).getRates());
		case 186:
			return resolveRange(player, randomValue, new ChanceTable(5).getRates());
		}
		return (new String[] { "0", "  似乎什么都没有!" });
	}

	/**
	 * The first four rates are band widths summed into thresholds: with rates 10, 20, 30, 10, a
	 * roll of 25 passes 10 but not 30 and heals, while 65 passes 60 but not 70 and grants points.
	 */
	private String[] resolveRange(PlayerCharacter player, int randomValue, short[] probabilities) {
		if (randomValue <= probabilities[0]) {
			Globals.pendingAction = 1;
			return (new String[] { "0", "啊！你想干什么？" });
		}
		if (randomValue <= probabilities[0] + probabilities[1]) {
			player.setHp(player.getMaxHp());
			Globals.refreshHud = true;
			return (new String[] { "0", new StringBuffer("回复").append(player.getMaxHp()).append("点生命").toString() });
		}
		if (randomValue <= probabilities[0] + probabilities[1] + probabilities[2]) {
			int amount = GameUtil.randomBelow(91) + 10;
			player.setMoney(player.money + amount);
			return (new String[] { "1", "获得", new StringBuffer("X").append(amount).toString() });
		}
		if (randomValue <= probabilities[0] + probabilities[1] + probabilities[2] + probabilities[3]) {
			int amount = GameUtil.randomBelow(10) + 10;
			player.gainPoints(amount);
			Globals.refreshHud = true;
			player.dirty = true;
			return (new String[] { "0", new StringBuffer("获得").append(amount).append("点经验！").toString() });
		}
		if (randomValue <= 100) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("获得");
			String[] result = null;
			// 从最后一档往前逐档尝试掉落，最多得到两张卡片
			for (int index = 7; index >= 0; index--) {
				int value;
				if ((value = GameUtil.randomBelow(101)) <= probabilities[index + 5]) {
					byte cardId = table[index][GameUtil.randomBelow(table[index].length)];
					if (!check(player, cardId)) {
						// A buffer still holding only "获得" means no card was taken yet, so a full
						// roster gives the message; otherwise the cards already granted are
						// returned.
						if (buffer.length() == 2) {
							return (new String[] { "0", "东西太多，你拿不下了！" });
						}
						return result;
					}
					CardItem card = new CardItem((byte) 10, cardId);
					if (result == null) {
						result = new String[3];
						result[0] = "2";
						result[1] = new StringBuffer(String.valueOf(card.get(CardItem.KIND) - 1)).toString();
						result[2] = new StringBuffer(String.valueOf(card.getName())).append(" X1").toString();
					} else {
						// The writes below fill slots 3 and 4 of the grown copy, and the length
						// check then stops the loop at two cards.
						result = GameUtil.grow(result, 2);
						result[3] = new StringBuffer(String.valueOf(card.get(CardItem.KIND) - 1)).toString();
						result[4] = new StringBuffer(String.valueOf(card.getName())).append(" X1").toString();
					}
					buffer.append(new StringBuffer(",").append(card.getName()).toString());
					if (result.length >= 5) {
						break;
					}
				}
			}
			// No tier roll succeeded, so one tier-0 card is tried; if the roster refuses it,
			// result stays null and null is returned.
			if (buffer.length() == 2) {
				byte cardId;
				if (check(player, cardId = table[0][GameUtil.randomBelow(table[0].length)])) {
					CardItem card = new CardItem((byte) 10, cardId);
					if (result == null) {
						result = new String[3];
						result[0] = "2";
						result[1] = new StringBuffer(String.valueOf(card.get(CardItem.KIND) - 1)).toString();
						result[2] = new StringBuffer(String.valueOf(card.getName())).append(" X1").toString();
					}
				}
			}
			return result;
		}
		byte cardId;
		if (check(player, cardId = table[0][GameUtil.randomBelow(table[0].length)])) {
			CardItem card = new CardItem((byte) 10, cardId);
			return (new String[] { "2", new StringBuffer(String.valueOf(card.get(CardItem.KIND) - 1)).toString(), new StringBuffer(String.valueOf(card.getName())).append(" X1").toString() });
		}
		return null;
	}

	// 检查玩家能否获得该卡片
	private static boolean check(PlayerCharacter player, int id) {
		// Callers treat true as the card having been granted; nothing else in this class adds the
		// card.
		return player.roster().addItem(id, 1);
	}
}
