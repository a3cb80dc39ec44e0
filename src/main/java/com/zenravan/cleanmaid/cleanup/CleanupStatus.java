/*
 * Snapshot of cleanup progress for status output. idle() returns not-cleaning with empty strings
 * and zeros.
 */
package com.zenravan.cleanmaid.cleanup;

public record CleanupStatus(
        boolean cleaning,
        String currentDimension,
        String currentTarget,
        int removedCount,
        long elapsedMillis
) {
    public static CleanupStatus idle() {
        return new CleanupStatus(false, "", "", 0, 0L);
    }
}
