/*
 * Holds the values substituted into message templates; each factory fills the fields it does not
 * use with zeros or empty strings.
 */
package com.zenravan.cleanmaid.data;

public record MessageContext(int time, int count, String dimension, String target, int interval, boolean enabled,
		double duration, long durationMs) {
	public static MessageContext time(int time, int interval, boolean enabled) {
		return new MessageContext(time, 0, "", "", interval, enabled, 0.0D, 0L);
	}

	public static MessageContext result(int count, String dimension, String target, int interval, boolean enabled,
			long durationMs) {
		// Seconds are derived from milliseconds, e.g. 2500 ms gives 2.5.
		return new MessageContext(0, count, dimension, target, interval, enabled, durationMs / 1000.0D, durationMs);
	}
}
