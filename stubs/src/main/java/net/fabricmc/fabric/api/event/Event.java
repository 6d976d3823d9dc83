// Stand-in for Fabric API's Event (not Fabric's code): keeps listeners, grouped by phase, and hands
// out an invoker that calls every listener in order.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import net.minecraft.class_2960;

public abstract class Event<T> {
    /** The phase of listeners registered without one. */
    public static final class_2960 DEFAULT_PHASE = class_2960.method_60655("fabric", "default");

    /** Calls every registered listener; replaced each time a listener is added. */
    protected volatile T invoker;

    public final T invoker() {
        return invoker;
    }

    public abstract void register(T listener);

    public abstract void register(class_2960 phase, T listener);

    /**
     * Stand-in: an event whose invoker the factory builds from the listeners, in calling order.
     * Listeners run phase by phase in the order of {@code phases} (the default phase is added when
     * missing); a phase that is not listed runs after the listed ones, in the order first used.
     */
    public static <T> Event<T> create(Function<List<T>, T> invokerFactory, class_2960... phases) {
        return new Phased<>(invokerFactory, phases);
    }

    private static final class Phased<T> extends Event<T> {
        private final Function<List<T>, T> invokerFactory;
        private final Map<class_2960, List<T>> byPhase = new LinkedHashMap<>();

        Phased(Function<List<T>, T> invokerFactory, class_2960[] phases) {
            this.invokerFactory = invokerFactory;
            for (class_2960 phase : phases)
                byPhase.put(phase, new ArrayList<>());
            byPhase.putIfAbsent(DEFAULT_PHASE, new ArrayList<>());
            this.invoker = invokerFactory.apply(List.of());
        }

        @Override
        public void register(T listener) {
            register(DEFAULT_PHASE, listener);
        }

        @Override
        public synchronized void register(class_2960 phase, T listener) {
            Objects.requireNonNull(phase, "phase");
            Objects.requireNonNull(listener, "listener");
            byPhase.computeIfAbsent(phase, key -> new ArrayList<>()).add(listener);
            List<T> ordered = new ArrayList<>();
            for (List<T> listeners : byPhase.values())
                ordered.addAll(listeners);
            invoker = invokerFactory.apply(List.copyOf(ordered));
        }
    }
}
