/*
 * Converts a Serializable object to Java serialization bytes and then to a letter string, and
 * reverses both steps. deserialize wraps class-lookup and runtime failures in IOException, so
 * callers handle one exception type.
 */
package com.minevel.Utilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns serializable objects into strings safe to keep in preferences, and back.
 * Each byte is written as two letters 'a'..'p', high nibble first.
 */
public class ObjectSerializer {

	public static String serialize(Serializable object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		out.close();
		return encode(bytes.toByteArray());
	}

	public static Object deserialize(String text) throws IOException {
		// Null or empty text means nothing was stored, and gives null.
		if (text == null || text.length() == 0)
			return null;
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(decode(text)));
		try {
			return in.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException("Unknown class in serialized data: " + e.getMessage(), e);
		} catch (RuntimeException e) {
			throw new IOException("Bad serialized data: " + e, e);
		} finally {
			// Runs on every path, including the rethrows above.
			in.close();
		}
	}

	private static String encode(byte[] bytes) {
		StringBuilder text = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Example: byte 0x3C becomes 'd' (3) and then 'm' (12). A negative byte such as -1
			// (0xFF) is masked to 15 and 15, giving "pp".
			text.append((char) ('a' + ((b >> 4) & 0xF)));
			text.append((char) ('a' + (b & 0xF)));
		}
		return text.toString();
	}

	private static byte[] decode(String text) throws IOException {
		// Each byte takes two letters, so an odd length cannot be valid.
		if (text.length() % 2 != 0)
			throw new IOException("Serialized data has an odd length");
		byte[] bytes = new byte[text.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = text.charAt(2 * i) - 'a';
			int low = text.charAt(2 * i + 1) - 'a';
			// Rejects any character outside 'a'..'p'; for instance 'q' gives 16.
			if (high < 0 || high > 15 || low < 0 || low > 15)
				throw new IOException("Serialized data holds an invalid character");
			// Example: "pp" gives (15 << 4) | 15 = 255, which the byte cast stores as -1.
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}
}
