// Stand-in for Minecraft's VoxelShape (not the game's code): the collision shape of a block, a
// list of boxes.
package net.minecraft;

import java.util.List;

public class class_265 {
    private final List<class_238> boxes;

    /** Stand-in: a shape made of these boxes. */
    public class_265(List<class_238> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    /** Stand-in: the full block, 0..1 on each axis. */
    public static class_265 fullCube() {
        return new class_265(List.of(new class_238(0, 0, 0, 1, 1, 1)));
    }

    /** getBoundingBoxes */
    public List<class_238> method_1090() {
        return boxes;
    }

    /** Stand-in name: the shape moved by x, y, z. */
    public class_265 offset(double x, double y, double z) {
        return new class_265(boxes.stream().map(box -> box.offset(x, y, z)).toList());
    }

    /** Stand-in name: whether any box of the shape overlaps the box. */
    public boolean intersects(class_238 box) {
        for (class_238 own : boxes)
            if (own.intersects(box))
                return true;
        return false;
    }

    /** Stand-in name: whether the shape has no box. */
    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    @Override
    public String toString() {
        return "shape" + boxes;
    }
}
