// Stand-in for Minecraft's CrashCallable (not the game's code): computes one crash report detail.
package net.minecraft;

import java.util.concurrent.Callable;

@FunctionalInterface
public interface class_130<V> extends Callable<V> {
}
