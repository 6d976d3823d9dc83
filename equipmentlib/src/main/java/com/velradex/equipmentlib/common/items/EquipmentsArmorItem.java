package com.velradex.equipmentlib.common.items;

import com.google.common.collect.Maps;
import com.velradex.equipmentlib.client.renderer.armor.providers.EquipmentsArmorItemRenderProvider;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import lombok.Getter;
import lombok.NonNull;

import net.minecraft.class_1309;
import net.minecraft.class_1738;
import net.minecraft.class_1741;
import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_6880;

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
public abstract class EquipmentsArmorItem extends class_1738 implements GeoItem {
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

    public EquipmentsArmorItem(@NonNull class_2960 identifier, @NonNull class_6880<class_1741> armorMaterial, @NonNull class_1738.class_8051 type, @NonNull class_1792.class_1793 properties) {
        super(armorMaterial, type, properties);
        this.identifier = identifier;
    }

    /**
     * Создание функции рендер предмета
     * @param consumer поставщик функции
     * @see EquipmentsArmorItemRenderProvider
     * @see EquipmentsArmorItem#createRenderProvider()
     */
    @Override
    public void createGeoRenderer(@NonNull Consumer<GeoRenderProvider> consumer) {
        // The renderer comes from createRenderProvider, so a subclass can override that method to
        // change rendering.
        consumer.accept(this.createRenderProvider());
    }

    /**
     * Регистрация любых контроллеров анимации, которые потребуется GeckoLib
     * @param controllers хранилище контроллеров анимаций
     */
    @Override
    public void registerControllers(@NonNull AnimatableManager.ControllerRegistrar controllers) {
        // Controllers registered before GeckoLib supplies the registrar are only in the map, so
        // they are added here to avoid losing them.
        this.controllers = controllers; // не реашем, тк нам потребуется свои контроллеры, которые добавлены в {@link EquipmentsArmorItem#animationsControllers} потом добавить в **registerAnimation**
        if (!this.animationsControllers.isEmpty()) // если массив контроллеров не пуст, то добавляем их в общий массив контроллер
            this.animationsControllers.values()
                    .forEach(controllers::add);
    }

    /**
     * Создание функции рендер предмета
     * @see EquipmentsArmorItemRenderProvider
     */
    @NotNull
    public GeoRenderProvider createRenderProvider() {
        return new EquipmentsArmorItemRenderProvider(this.identifier);
    }

    /**
     * Добавление анимации
     * @param name внутреннее имя анимации
     * @param animationController контроллер анимации
     * @see AnimationController
     */
    @NotNull
    public AnimationController<?> registerAnimation(@NonNull String name, @NonNull AnimationController<?> animationController) {
        // Reusing a name removes the old controller from the registrar first, so only the new one
        // stays there under that name.
        if (this.animationsControllers.containsKey(name)) { // проверка, существует ли текущая анимация, если да то мы убираем и заменяем
            if (this.controllers != null) // проверка на null
                this.controllers.remove(name); // удаляем анимацию из общего массива контроллера
            this.animationsControllers.replace(name, animationController); // заменяем существующую анимацию с ключом name на новый animationController
        } else // иначе, если данной анимации не существует
            this.animationsControllers.put(name, animationController); // добавляем её
        // With no registrar yet, the controller waits in the map until registerControllers adds
        // it.
        if (this.controllers != null) // если общий массив контроллеров уже задан
            this.controllers.add(animationController); // добавлем её в общий массив контроллера
        // Returns the same controller so the caller can keep configuring it.
        return animationController;
    }

    /**
     * Создание предмета, который показывает анимации на игроке
     */
    public abstract <T extends class_1309> void renderArmorItem(@NonNull T entity);

}
