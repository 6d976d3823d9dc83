// Stand-in for Minecraft's RenderTickCounter (not the game's code): how far the frame being drawn
// lies between the last tick and the next.
package net.minecraft;

public interface class_9779 {
    /** getTickDelta: 0 at the last tick, 1 at the next. */
    float method_60637(boolean ignoreFreeze);

    /** Stand-in: the client's counter, set at the start of each frame. */
    final class Frame implements class_9779 {
        private float tickDelta;

        @Override
        public float method_60637(boolean ignoreFreeze) {
            return tickDelta;
        }

        /** Stand-in setter. */
        public void setTickDelta(float tickDelta) {
            this.tickDelta = tickDelta;
        }
    }
}
