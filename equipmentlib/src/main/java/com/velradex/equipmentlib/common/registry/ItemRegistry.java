package com.velradex.equipmentlib.common.registry;

import com.google.common.collect.Maps;
import com.velradex.equipmentlib.common.EquipmentLib;

import java.util.List;
import java.util.Map;

import lombok.NonNull;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.apache.commons.compress.utils.Lists;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoItem;

/**
 * Static holder for the mod's item tab and item lists; it is never instantiated.
 */
public final class ItemRegistry {
    /**
     * Вкладка для нашего мода
     */
    public static @NotNull class_1761 ITEM_GROUP;

    /**
     * Список всех предметов, которые добавили
     */
    public static @NotNull List<GeoItem> ITEMS = Lists.newArrayList();

    /**
     * Список предметов и их id
     */
    private static final @NotNull Map<class_1792, class_2960> itemToIdentifier = Maps.newHashMap();

    /**
     * Регистрация все предметов мода
     */
    public static void registry() {
        // The tab's entry list reads ITEMS each time it is built, so items added after this call
        // still appear in it.
        registerItems();
        registerTab();
    }

    /**
     * Регистрация всех предметов
     */
    private static void registerItems() {}

    /**
     * Регистрация вкладки для мода
     */
    private static void registerTab() {
        // Every ITEMS entry is cast to class_1792 here, so adding a GeoItem that is not one fails
        // when the tab is filled.
        ITEM_GROUP = FabricItemGroup.builder(new class_2960(EquipmentLib.MOD_ID, "tab"))
                .method_47320(() -> class_1802.field_8759.method_7854())
                .method_47317((enabledFeatures, entries, operatorEnabled) -> ITEMS.forEach(geoItem -> entries.method_45420(((class_1792) geoItem).method_7854())))
                .method_47324();
    }

    /**
     * Регистрация любого предмета **item** с id **identifier**
     * @param identifier id предмета
     * @param item предмет
     * @param <I> Ваш предмет
     */
    @NotNull
    public static <I extends class_1792> I registerItem(@NonNull class_2960 identifier, @NonNull I item) {
        // Returns the same instance it was given, so the call can wrap a field initializer.
        itemToIdentifier.put(item, identifier);
        return class_2378.method_10230(class_7923.field_41178, identifier, item);
    }

    /**
     * @param item Ваш предмет для получения его id
     * @return id предмета
     */
    @Nullable
    public static class_2960 getIdentifierOfItem(@NonNull class_1792 item) {
        // Returns null for any item without an entry in itemToIdentifier.
        return itemToIdentifier.get(item);
    }
}
