/*
 * Builds the client pieces the tests share. join returns a new client with resources loaded and
 * the local player in a world. frame runs one tick and one render, then returns the buffer source
 * that collected the draw calls. id and modelLayer name the library's test assets. Armor,
 * DyeableArmor and HandItem are minimal items that record each entity their render hook is called
 * with, and Armor can also be told to throw.
 */
package com.velradex.equipmentlib;

import com.velradex.equipmentlib.common.items.EquipmentsArmorItem;
import com.velradex.equipmentlib.common.items.EquipmentsHandItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_1738;
import net.minecraft.class_1740;
import net.minecraft.class_1792;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4057;
import net.minecraft.class_4597;

/**
 * The client side of a test: a fresh client in a world with the local player, and the smallest
 * items a caller of the library hands in.
 */
final class TestGame {
    private TestGame() {
    }

    static class_310 join() {
        // Each call builds a new client instead of reusing one.
        class_310 client = new class_310();
        client.loadResources();
        client.joinWorld();
        return client;
    }

    static class_4597.class_4598 frame(class_310 client) {
        client.tick();
        client.renderFrame(0f);
        // The returned buffer source is the one this frame drew into; tests read vertex counts,
        // colors and light from it.
        return client.method_22940().method_23000();
    }

    static class_2960 id(String path) {
        return new class_2960("equipmentlib", path);
    }

    /** The layer GeckoLib draws an item model of this library's test assets into. */
    static class_1921 modelLayer(String path) {
        return class_1921.method_25448(id("textures/item/" + path + ".png"));
    }

    static class Armor extends EquipmentsArmorItem {
        final List<class_1309> rendered = new ArrayList<>();
        /**
         * Null by default. When set, renderArmorItem throws it after recording the entity, so that
         * entity still appears in rendered.
         */
        RuntimeException failure;

        Armor(String path, class_1738.class_8051 type) {
            super(id(path), class_1740.field_7892, type, new class_1792.class_1793());
        }

        @Override
        public <T extends class_1309> void renderArmorItem(T entity) {
            rendered.add(entity);
            if (failure != null)
                throw failure;
        }
    }

    /**
     * Differs from Armor only by implementing class_4057; the dyeable test expects that alone to
     * add the tinted pass.
     */
    static class DyeableArmor extends Armor implements class_4057 {
        DyeableArmor(String path, class_1738.class_8051 type) {
            super(path, type);
        }
    }

    static class HandItem extends EquipmentsHandItem {
        final List<class_1309> rendered = new ArrayList<>();

        HandItem(String path) {
            super(id(path), new class_1792.class_1793());
        }

        @Override
        public <T extends class_1309> void renderItem(T entity) {
            // Records the entity only and never throws, unlike Armor.
            rendered.add(entity);
        }
    }
}
