// Stand-in for Minecraft's Box (not the game's code): an immutable axis-aligned box.
package net.minecraft;

public class class_238 {
    public final double field_1323; // minX
    public final double field_1322; // minY
    public final double field_1321; // minZ
    public final double field_1320; // maxX
    public final double field_1325; // maxY
    public final double field_1324; // maxZ

    /** Any two opposite corners. */
    public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.field_1323 = Math.min(x1, x2);
        this.field_1322 = Math.min(y1, y2);
        this.field_1321 = Math.min(z1, z2);
        this.field_1320 = Math.max(x1, x2);
        this.field_1325 = Math.max(y1, y2);
        this.field_1324 = Math.max(z1, z2);
    }

    /** getCenter */
    public class_243 method_1005() {
        return new class_243((field_1323 + field_1320) / 2.0, (field_1322 + field_1325) / 2.0, (field_1321 + field_1324) / 2.0);
    }

    /** offset */
    public class_238 method_997(class_243 offset) {
        return offset(offset.field_1352, offset.field_1351, offset.field_1350);
    }

    /** Stand-in name: offset by x, y, z. */
    public class_238 offset(double x, double y, double z) {
        return new class_238(field_1323 + x, field_1322 + y, field_1321 + z, field_1320 + x, field_1325 + y, field_1324 + z);
    }

    /** Stand-in name: whether the two boxes overlap with some volume (touching faces do not). */
    public boolean intersects(class_238 other) {
        return field_1323 < other.field_1320 && field_1320 > other.field_1323
                && field_1322 < other.field_1325 && field_1325 > other.field_1322
                && field_1321 < other.field_1324 && field_1324 > other.field_1321;
    }

    @Override
    public boolean equals(Object other) {
        // Compares corners with ==, so 0.0 and -0.0 count as equal and a NaN corner never matches,
        // unlike the game's Box, which compares them with Double.compare.
        return this == other || other instanceof class_238 box && box.field_1323 == field_1323 && box.field_1322 == field_1322
                && box.field_1321 == field_1321 && box.field_1320 == field_1320 && box.field_1325 == field_1325
                && box.field_1324 == field_1324;
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(field_1323);
        for (double value : new double[] {field_1322, field_1321, field_1320, field_1325, field_1324})
            bits = 31 * bits + Double.doubleToLongBits(value);
        return Long.hashCode(bits);
    }

    @Override
    public String toString() {
        return "box[" + field_1323 + ", " + field_1322 + ", " + field_1321 + " -> " + field_1320 + ", " + field_1325 + ", " + field_1324 + "]";
    }
}
