// Stand-in for Minecraft's CrashException (not the game's code): an error carrying its crash
// report.
package net.minecraft;

public class class_148 extends RuntimeException {
    private final class_128 report;

    public class_148(class_128 report) {
        super(report.message(), report.cause());
        this.report = report;
    }

    /** Stand-in accessor: the report. */
    public class_128 report() {
        return report;
    }
}
