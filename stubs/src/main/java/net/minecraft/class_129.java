// Stand-in for Minecraft's CrashReportSection (not the game's code): a titled list of details,
// each computed when added; a detail that fails to compute records its error.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_129 {
    private final String title;
    private final Map<String, String> details = new LinkedHashMap<>();

    public class_129(String title) {
        this.title = title;
    }

    /** add: a detail computed by the callable. */
    public class_129 method_577(String name, class_130<?> callable) {
        String value;
        try {
            value = String.valueOf(callable.call());
        } catch (Throwable error) {
            value = "~~ERROR~~ " + error;
        }
        details.put(name, value);
        return this;
    }

    /** Stand-in accessor. */
    public String title() {
        return title;
    }

    /** Stand-in accessor: detail names to values, in order. */
    public Map<String, String> details() {
        return java.util.Collections.unmodifiableMap(new LinkedHashMap<>(details));
    }

    String asString() {
        StringBuilder text = new StringBuilder("-- ").append(title).append(" --\n");
        details.forEach((name, value) -> text.append('\t').append(name).append(": ").append(value).append('\n'));
        return text.toString();
    }
}
