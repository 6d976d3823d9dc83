package com.velradex.equipmentlib.common.items;

import com.google.common.collect.Maps;
import com.velradex.equipmentlib.client.renderer.item.providers.EquipmentsItemRenderProvider;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import lombok.Getter;
import lombok.NonNull;

import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_2960;

import org.apache.commons.compress.utils.Lists;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Keeps its animation controllers by name so they can be replaced, and hands them to GeckoLib's
 * registrar whenever one is held.
 */
@Getter
public abstract class EquipmentsHandItem extends class_1792 implements GeoItem {
    /**
     * Проект, на котором зарегистрирован предмет
     */
    @NotNull
    private final class_2960 identifier;
    /**
     * Анимационый кэш
     */
    @NotNull
    private final AnimatableInstanceCache animatableInstanceCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Поставщик рендер-провайдера предмета
     */
    @NotNull
    private final Supplier<Object> renderProvider = GeoItem.makeRenderer(this);
    /**
     * Контроллеры анимации
     */
    @Nullable
    private AnimatableManager.ControllerRegistrar controllers;
    /**
     * Анимации для текущего предмета
     */
    @NotNull
    private final Map<String, AnimationController<?>> animationsControllers = Maps.newHashMap();
    /**
     * Анимации, которые нужно заморозить
     */
    @NotNull
    private final List<String> animationsFreezed = Lists.newArrayList();

    public EquipmentsHandItem(@NonNull class_2960 identifier, @NonNull class_1792.class_1793 settings) {
        super(settings);
        this.identifier = identifier;
    }

    /**
     * Создание функции рендер предмета
     * @param consumer поставщик функции
     * @see EquipmentsItemRenderProvider
     * @see EquipmentsHandItem#createRenderProvider()
     */
    @Override
    public void createGeoRenderer(@NonNull Consumer<GeoRenderProvider> consumer) {
        consumer.accept(this.createRenderProvider());
    }

    /**
     * Создание функции рендер предмета
     * @see EquipmentsItemRenderProvider
     */
    @NotNull
    public GeoRenderProvider createRenderProvider() {
        return new EquipmentsItemRenderProvider(this.identifier);
    }

    /**
     * Регистрация любых контроллеров анимации, которые потребуется GeckoLib
     * @param controllers хранилище контроллеров анимаций
     */
    @Override
    public void registerControllers(@NonNull AnimatableManager.ControllerRegistrar controllers) {
        // Controllers registered before GeckoLib supplies the registrar are only in the map, so
        // they are added here to avoid losing them.
        this.controllers = controllers; // сохраняем, чтобы потом добавлять контроллеры в **registerAnimation**
        if (!this.animationsControllers.isEmpty()) // если массив контроллеров не пуст, то добавляем их в общий массив контроллер
            this.animationsControllers.values()
                    .forEach(controllers::add);
    }

    /**
     * Добавление анимации
     * @param name внутреннее имя анимации
     * @param animationController контроллер анимации
     * @see AnimationController
     */
    public void registerAnimation(@NonNull String name, @NonNull AnimationController<?> animationController) {
        if (this.animationsControllers.containsKey(name)) { // проверка, существует ли текущая анимация, если да то мы убираем и заменяем
            // Removing the old controller by name first means a replaced name keeps only the new
            // one in the registrar.
            if (this.controllers != null) // проверка на null
                this.controllers.remove(name); // удаляем анимацию из общего массива контроллера
            this.animationsControllers.replace(name, animationController); // заменяем существующую анимацию с ключом name на новый animationController
        } else // иначе, если данной анимации не существует
            this.animationsControllers.put(name, animationController); // добавляем её
        // Runs for both new and replaced names, so a held registrar always receives the controller
        // just passed in; with none yet, it waits in the map until registerControllers adds it.
        if (this.controllers != null) // если общий массив контроллеров уже задан
            this.controllers.add(animationController); // добавлем её в общий массив контроллера
    }

    /**
     * Создание предмета, который показывает анимации на игроке
     */
    public abstract <T extends class_1309> void renderItem(@NonNull T entity);

}
