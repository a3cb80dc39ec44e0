/*
 * Carries the timer's decision for one tick together with the seconds left before cleanup.
 */
package com.zenravan.cleanmaid.timer;

public record TimerSignal(Type type, int remainingSeconds) {
    public static TimerSignal none(int remainingSeconds) {
        return new TimerSignal(Type.NONE, remainingSeconds);
    }

    public enum Type {
        NONE,
        WARNING,
        COUNTDOWN,
        CLEAN
    }
}
