/*
 * Stand-in for the SMS billing host (the phone's message service and the carrier that charges
 * for it). MicroEmulator opens "sms://" addresses through this class name; ahead of the
 * microemu-jsr-120 jar on the classpath it takes that place. It keeps the last message and
 * answers every send unpaid, so no purchase completes. Only test code sets paid.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {
	public static boolean paid;
	public static String lastAddress;
	public static String lastText;
	private String address;

	public javax.microedition.io.Connection open(String name) throws IOException {
		this.address = name;
		return this;
	}

	public Message newMessage(String type) {
		return newMessage(type, this.address);
	}

	public Message newMessage(String type, final String to) {
		return new TextMessage() {
			private String address = to;
			private String text;

			public String getPayloadText() { return this.text; }
			public void setPayloadText(String text) { this.text = text; }
			public String getAddress() { return this.address; }
			public void setAddress(String address) { this.address = address; }
			public Date getTimestamp() { return null; }
		};
	}

	public int numberOfSegments(Message message) {
		return 1;
	}

	public void send(Message message) throws IOException {
		lastAddress = message.getAddress();
		lastText = ((TextMessage) message).getPayloadText();
		if (!paid) {
			throw new IOException("unpaid");
		}
	}

	public Message receive() throws IOException {
		throw new IOException("no incoming messages");
	}

	public void setMessageListener(MessageListener listener) {
	}

	public void close() {
	}
}
