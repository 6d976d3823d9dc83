// Stand-in for Minecraft's SynchronousResourceReloader (not the game's code): called with the
// resource manager each time the client loads its resources.
package net.minecraft;

@FunctionalInterface
public interface class_4013 {
    void method_14491(class_3300 manager);
}
