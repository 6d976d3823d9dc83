// Stand-in for Minecraft's CrashReport (not the game's code): a message, the error behind it and
// named sections of details.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_128 {
    private final String message;
    private final Throwable cause;
    private final List<class_129> sections = new ArrayList<>();

    public class_128(String message, Throwable cause) {
        this.message = message;
        this.cause = cause;
    }

    /** create */
    public static class_128 method_560(Throwable cause, String message) {
        return new class_128(message, cause);
    }

    /** addElement: a new section of details. */
    public class_129 method_562(String title) {
        class_129 section = new class_129(title);
        sections.add(section);
        return section;
    }

    /** Stand-in accessor. */
    public String message() {
        return message;
    }

    /** Stand-in accessor. */
    public Throwable cause() {
        return cause;
    }

    /** Stand-in accessor. */
    public List<class_129> sections() {
        return List.copyOf(sections);
    }

    /** Stand-in: the report as text. */
    public String asString() {
        StringBuilder text = new StringBuilder("---- Crash Report ----\nDescription: ").append(message).append('\n');
        if (cause != null)
            text.append(cause).append('\n');
        for (class_129 section : sections)
            text.append(section.asString());
        return text.toString();
    }
}
