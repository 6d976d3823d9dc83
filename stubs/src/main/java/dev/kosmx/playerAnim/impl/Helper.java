// Stand-in for playerAnimator's Helper (not playerAnimator's code). Nothing here bends limbs, so
// bending is never enabled.
package dev.kosmx.playerAnim.impl;

public final class Helper {
    private Helper() {
    }

    public static boolean isBendEnabled() {
        return false;
    }
}
