/*
 * Counts server ticks toward the configured cleanup interval and turns each tick into a signal:
 * none, a one-off warning, a per-second countdown, or clean. The counter is not cleared on CLEAN,
 * so until the caller calls reset, every later tick returns CLEAN again.
 */
package com.zenravan.cleanmaid.timer;

import com.zenravan.cleanmaid.config.RuntimeConfig;

public final class TimerModule {
    private static final int TICKS_PER_SECOND = 20;

    private int elapsedTicks;

    public TimerSignal tick(RuntimeConfig config) {
        // While disabled, the counter stays frozen and the signal reports the full interval.
        if (!config.general().enabled()) {
            return TimerSignal.none(config.general().intervalSeconds());
        }

        elapsedTicks++;
        int totalTicks = config.general().intervalSeconds() * TICKS_PER_SECOND;
        int remainingTicks = Math.max(totalTicks - elapsedTicks, 0);
        // Partial seconds round up: with 200 total ticks and 181 elapsed, 19 ticks remain and 1
        // second is reported.
        int remainingSeconds = (int) Math.ceil(remainingTicks / (double) TICKS_PER_SECOND);

        if (elapsedTicks >= totalTicks) {
            return new TimerSignal(TimerSignal.Type.CLEAN, 0);
        }
        // Warnings and countdown messages are only emitted on whole-second boundaries
        if (elapsedTicks % TICKS_PER_SECOND != 0) {
            return TimerSignal.none(remainingSeconds);
        }
        // When the warning second coincides with a countdown step, the warning wins and that
        // second sends no countdown.
        if (config.general().warningSeconds() > 0 && remainingSeconds == config.general().warningSeconds()) {
            return new TimerSignal(TimerSignal.Type.WARNING, remainingSeconds);
        }
        if (config.general().countdownSeconds() > 0 && remainingSeconds > 0 && remainingSeconds <= config.general().countdownSeconds()) {
            return new TimerSignal(TimerSignal.Type.COUNTDOWN, remainingSeconds);
        }
        return TimerSignal.none(remainingSeconds);
    }

    public void reset() {
        elapsedTicks = 0;
    }

    public int remainingSeconds(RuntimeConfig config) {
        int totalTicks = config.general().intervalSeconds() * TICKS_PER_SECOND;
        int remainingTicks = Math.max(totalTicks - elapsedTicks, 0);
        return (int) Math.ceil(remainingTicks / (double) TICKS_PER_SECOND);
    }
}
