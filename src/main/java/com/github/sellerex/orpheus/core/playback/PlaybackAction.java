package com.github.sellerex.orpheus.core.playback;

/**
 * A playback command triggerable by a hotkey.
 */
public enum PlaybackAction {
    TOGGLE_PAUSE,
    SKIP,
    PREVIOUS,
    BLACKLIST_CURRENT,
    OPEN_MENU
}
