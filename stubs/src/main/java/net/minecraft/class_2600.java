// Stand-in for Minecraft's NetworkThreadUtils (not the game's code): a packet handled off the
// client thread is handed to the client thread and its handling here is abandoned.
package net.minecraft;

public final class class_2600 {
    private class_2600() {
    }

    /**
     * Returns when called on the executor's thread. Elsewhere the packet is queued to be applied
     * on that thread and {@link OffThreadException} ends the current handling.
     */
    public static <T extends class_2547> void forceMainThread(class_2596<T> packet, T listener, class_1255<?> executor) {
        Thread caller = Thread.currentThread();
        boolean[] ranHere = {false};
        // The executor runs a task at once on its own thread and queues it otherwise.
        executor.execute(() -> {
            if (Thread.currentThread() == caller)
                ranHere[0] = true;
            else
                packet.apply(listener);
        });
        if (!ranHere[0])
            throw OffThreadException.INSTANCE;
    }

    /** Stand-in: thrown to stop handling a packet that was moved to the client thread. */
    public static final class OffThreadException extends RuntimeException {
        public static final OffThreadException INSTANCE = new OffThreadException();

        private OffThreadException() {
            super("Packet moved to the client thread", null, false, false);
        }
    }
}
