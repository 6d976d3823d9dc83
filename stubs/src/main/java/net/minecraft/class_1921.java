// Stand-in for Minecraft's RenderLayer (not the game's code): a named way of drawing with a
// texture; two layers are equal when name and texture are.
package net.minecraft;

import java.util.Objects;

public class class_1921 {
    private final String name;
    private final class_2960 texture;

    protected class_1921(String name, class_2960 texture) {
        this.name = name;
        this.texture = texture;
    }

    static class_1921 of(String name, class_2960 texture) {
        return new class_1921(name, texture);
    }

    /** entity solid */
    public static class_1921 method_23572(class_2960 texture) {
        return of("entity_solid", texture);
    }

    /** entity translucent */
    public static class_1921 method_23580(class_2960 texture) {
        return of("entity_translucent", texture);
    }

    /** entity cutout, no culling */
    public static class_1921 method_25448(class_2960 texture) {
        return of("entity_cutout_no_cull", texture);
    }

    /** eyes: emissive, drawn at full brightness */
    public static class_1921 method_23026(class_2960 texture) {
        return of("eyes", texture);
    }

    /** Stand-in: the enchantment glint drawn over armor. */
    public static class_1921 armorGlint() {
        return of("armor_entity_glint", class_2960.method_60655("minecraft", "textures/misc/enchanted_glint_entity.png"));
    }

    /** Stand-in accessor. */
    public String name() {
        return name;
    }

    /** Stand-in accessor. */
    public class_2960 texture() {
        return texture;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof class_1921 layer && name.equals(layer.name) && Objects.equals(texture, layer.texture);
    }

    @Override
    public int hashCode() {
        return 31 * name.hashCode() + Objects.hashCode(texture);
    }

    @Override
    public String toString() {
        return name + "[" + texture + "]";
    }
}
