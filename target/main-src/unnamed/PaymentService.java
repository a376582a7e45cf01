package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

public final class PaymentService {
	private static final Random random = new Random();

	/**
	 * Returns confirm text, code, amount, description and order, in that order; createCharge reads
	 * them by index.
	 */
	private static String[] fetchCodes(String propId, int amount) {
		try {
			String config = readConfig();
			// 读取收费代码，包括代码、金额
			String codes = findValue(config, "DDSMSCODE");

			boolean found = false;
			Vector entries = null;
			if (codes != null && codes.length() != 0) {
				String decoded = shiftChars(codes);
				String[] entryArray = null;
				String[] conditions = null;
				String delimiter = ";";
				String raw = decoded;
				Vector items = new Vector();
				int delimLen = delimiter.length();
				int cursor = 0;
				// Splits on ';' and keeps empty pieces: "a|5;b|10;" gives "a|5", "b|10" and "".
				while (raw.indexOf(delimiter, cursor) >= cursor) {
					int end = raw.indexOf(delimiter, cursor);
					if (end == cursor) {
						items.addElement("");
					} else {
						items.addElement(raw.substring(cursor, end));
					}
					cursor = end + delimLen;
				}
				if (cursor < raw.length()) {
					items.addElement(raw.substring(cursor));
				} else {
					items.addElement("");
				}
				entryArray = new String[items.size()];
				items.copyInto(entryArray);
				conditions = entryArray;
				entries = new Vector();
				int length = conditions.length;
				for (int i = 0; i < length; i++) {
					int separator;
					// Entries with no '|' after the first character are skipped; a non-numeric
					// amount throws NumberFormatException.
					if ((separator = conditions[i].indexOf("|")) > 0) {
						String key = conditions[i].substring(0, separator);
						String value = conditions[i].substring(separator + 1);
						if (amount == Integer.parseInt(value)) {
							found = true;
							entries.addElement(key);
						}
					}
				}
			}
			// Thrown when no entry matches the amount, so callers never receive null.
			if (!found) {
				throw new IllegalArgumentException("必须提供至少一个收费代码！");
			}

			if (!found) {
				return null;
			}

			Vector vector = entries;
			int size = vector.size();
			int val = random.nextInt();
			if (val < 0) {
				val = -val;
			}

			// Picks one matching code at random, so the same amount may use different codes.
			String codeKey = (String) vector.elementAt(val % size);
			return new String[] {
					shiftChars(findValue(config, "DDSMSCONFIRM")),
					codeKey + propId + "_" + findValue(config, "DDSMSSRC") + "_"
							+ shiftChars(findValue(config, "DDSMSCHANNEL")),
					String.valueOf(amount),
					StringUtil.replaceAll(findValue(config, "DDSMSDESC"), "{T}", String.valueOf(amount)),
					shiftChars(findValue(config, "DDSMSORDER")) };
		} catch (IOException e) {
			e.printStackTrace();
			throw new IllegalArgumentException("未找到收费代码！");
		}
	}

	public static Charge createCharge(String propId, int amount) {
		if (propId != null) {
			// A non-null propId must be three characters that parse as an int, such as "007"; null
			// skips the check.
			if (propId.length() != 3) {
				throw new IllegalArgumentException("无效道具ID！");
			}
			if (!isNumeric(propId)) {
				throw new IllegalArgumentException("无效道具ID！");
			}
		}
		// Only amounts from 1 to 30 are accepted.
		if (amount > 0 && amount <= 30) {
			Charge charge = new Charge();
			String[] payInfo = fetchCodes(propId, amount);
			System.out.println(payInfo);
			charge.confirmText = payInfo[0];
			charge.key = payInfo[1];
			charge.price = Integer.parseInt(payInfo[2]);
			charge.description = payInfo[3];
			// price is parsed back from the amount itself, so count is always 1.
			charge.count = amount / charge.price;
			// A '#' in the description also stores the order text and copies key into channelKey.
			if (charge.description.indexOf("#") != -1) {
				charge.firstNumber = payInfo[4];
				charge.firstContent = charge.key;
				charge.hasHashTag = true;
			} else {
				charge.hasHashTag = false;
			}
			return charge;
		}
		throw new IllegalArgumentException("无效计费金额！");
	}

	private static boolean isNumeric(String str) {
		try {
			Integer.parseInt(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static String readConfig() throws IOException {
		StringBuffer buffer = new StringBuffer();
		InputStream stream = null;
		try {
			stream = new Object().getClass().getResourceAsStream("/ddp");
			byte[] bytes = new byte[512];
			int offset = 0; // 未使用
			int read;
			while ((read = stream.read(bytes)) > 0) {
				buffer.append(new String(bytes, 0, read, "UTF-8"));
			}
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
		// Carriage returns become spaces, which findValue trims off each line.
		return buffer.toString().replace('\r', ' ');
	}

	private static String findValue(String content, String key) {
		int start = 0;
		int end = content.indexOf("\n");
		// Only lines ending in '\n' are scanned, and nothing is scanned if the text begins with
		// one.
		while (end > 0) {
			String line = content.substring(start, end).trim();
			if (line.startsWith(key)) {
				// Returns the text after the first ':'. The first line that merely starts with key
				// is the match.
				return line.substring(line.indexOf(':') + 1);
			}
			start = end + 1;
			end = content.indexOf("\n", start);
		}
		return null;
	}

	/**
	 * Shifts digits and capital letters back by three, wrapping within their range: '3' becomes
	 * '0', '0' becomes '7', 'D' becomes 'A', 'A' becomes 'X'. Other bytes pass through unchanged.
	 */
	private static String shiftChars(String input) {
		byte[] bytes = input.getBytes();
		byte[] transformed = new byte[bytes.length];
		for (int i = 0; i < bytes.length; ++i) {
			byte ch = bytes[i];
			if (ch >= '0' && ch <= '9') {
				if (ch <= '2') {
					ch += 7;
				} else {
					ch -= 3;
				}
			} else if (ch >= 'A' && ch <= 'Z') {
				if (ch <= 'C') {
					ch += 23;
				} else {
					ch -= 3;
				}
			}

			transformed[i] = ch;
		}
		return new String(transformed);
	}
}
