// Stand-in for Minecraft's SoundEvent (not the game's code): the id of a sound; two events with
// the same id are equal.
package net.minecraft;

public final class class_3414 {
    private final class_2960 id;

    private class_3414(class_2960 id) {
        this.id = id;
    }

    /** of: the event with this id. */
    public static class_3414 method_47908(class_2960 id) {
        if (id == null)
            throw new NullPointerException("id");
        return new class_3414(id);
    }

    /** Stand-in accessor. */
    public class_2960 id() {
        return id;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof class_3414 event && id.equals(event.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "sound[" + id + "]";
    }
}
