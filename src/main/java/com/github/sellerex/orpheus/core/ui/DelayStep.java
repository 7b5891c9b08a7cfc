package com.github.sellerex.orpheus.core.ui;

import com.github.sellerex.orpheus.core.preset.ContextSettings;

/**
 * The steps of the delay settings: 5 seconds below a minute, whole minutes from a minute up.
 */
public final class DelayStep {

    private static final int SMALL = 5;
    private static final int MINUTE = 60;

    private DelayStep() {
    }

    /**
     * One step up to the next multiple of the step above {@code seconds}, or down to the previous
     * multiple below it, kept within 0 and {@link ContextSettings#MAX_DELAY_SECONDS}.
     */
    public static int step(int seconds, boolean up) {
        int next;
        if (up) {
            int size = seconds < MINUTE ? SMALL : MINUTE;
            next = Math.floorDiv(seconds, size) * size + size;
        } else {
            int size = seconds <= MINUTE ? SMALL : MINUTE;
            next = Math.floorDiv(seconds - 1, size) * size;
        }
        return Math.max(0, Math.min(ContextSettings.MAX_DELAY_SECONDS, next));
    }
}
