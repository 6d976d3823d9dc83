package com.velradex.votiverpequipments.client;

import com.velradex.equipmentlib.api.EquipmentLibAPI;
import com.velradex.sgson.SGsonBase;
import com.velradex.votiverpequipments.api.ModelPacketData;
import com.velradex.votiverpequipments.common.VotiveRPEquipments;
import com.velradex.votiverpequipments.common.items.armor.basic.animated.AnimatedEquipmentsArmorItem;
import com.velradex.votiverpequipments.common.items.item.basic.animated.AnimatedEquipmentsItem;
import com.velradex.votiverpequipments.common.registry.ItemRegistry;
import com.velradex.votiverpequipments.common.scanner.ResourceScanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import lombok.NonNull;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1792;
import net.minecraft.class_2960;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;

public class VotiveRPEquipmentsClient implements ClientModInitializer {

    private static final Logger LOGGER = LoggerFactory.getLogger(VotiveRPEquipmentsClient.class);

    @Override
    public void onInitializeClient() {
        LOGGER.info("Initializing VotiveRP Equipments Client...");
        
        // Register resource scanner
        ResourceScanner.registerResourceListener();
        LOGGER.info("Resource scanner registered");

        // Register network receiver
        ClientPlayNetworking.registerGlobalReceiver(channel, (client, handler, buf, responseSender) ->
                this.handle(SGsonBase.create().fromJsonToObject(new String(buf.method_36132()), new ModelPacketData()))
        );
    }

    /**
     * An instance field, so it is set before onInitializeClient registers the receiver. The
     * receiver turns the payload bytes into a String with the platform default charset and parses
     * that JSON into a fresh ModelPacketData.
     */
    @NotNull
    private final class_2960 channel = new class_2960(VotiveRPEquipments.MOD_ID, "chat");

    /**
     * Replaces the rendered equipment only for UUIDs named in the packet. Each such UUID gets its
     * whole list swapped out, not merged, and UUIDs absent from the packet keep their current
     * entries.
     */
    public void handle(@NonNull ModelPacketData modelPacketData) {
        // Written to directly in the final loop. Nothing here removes keys from it.
        final Map<UUID, List<GeoItem>> renderingEquipments = EquipmentLibAPI.getInstance().getRenderingEquipmentsOfUUID();
        final Map<UUID, List<GeoItem>> newModels = new HashMap<>();
        // Every UUID in the packet is recorded, including ones whose entries fail to resolve, so
        // that their old equipment is replaced too.
        final Set<UUID> uuidsInPacket = new HashSet<>();

        modelPacketData.getModels().forEach(modelPacket -> {
            final UUID uuid = modelPacket.getUuid();
            uuidsInPacket.add(uuid);
            
            // The packet's mod and name form the lookup key. An unknown pair gives null and falls
            // to the else branch.
            final class_1792 item = ItemRegistry.getItem(new class_2960(modelPacket.getMod(), modelPacket.getName()));
            
            if (item != null && !modelPacket.getName().isEmpty()) {
                if (item instanceof GeoItem geoItem) {
                    newModels.computeIfAbsent(uuid, k -> new ArrayList<>()).add(geoItem);
                    
                    final List<String> animations = modelPacket.getAnimations();
                    
                    // Packet animations are appended to the list held by the item, skipping
                    // duplicates. That list only grows here, so names from earlier packets stay in
                    // it.
                    if (item instanceof AnimatedEquipmentsArmorItem animatedEquipmentsArmorItem) {
                        final List<String> animationsItem = animatedEquipmentsArmorItem.getAnimations();
                        
                        animations.forEach(anim -> {
                            if (!animationsItem.contains(anim))
                                animationsItem.add(anim);
                        });
                        
                        final Map<String, AnimationController<?>> animationControllers = animatedEquipmentsArmorItem.getAnimationsControllers();
                        
                        // Walks the item's full accumulated list, not just this packet's names.
                        // Names without a controller are skipped, and a controller that is already
                        // RUNNING is not restarted.
                        animationsItem.forEach(animation -> {
                            final AnimationController<?> animationController = animationControllers.get(animation);

                            if (animationController != null && animationController.getAnimationState() != AnimationController.State.RUNNING) {
                                animationController.setAnimation(RawAnimation.begin().thenPlay(animation));
                            }
                        });
                    } else if (item instanceof AnimatedEquipmentsItem animatedEquipmentsItem) {
                        // Same merge and start rules as the armor branch, applied to held items.
                        final List<String> animationsItem = animatedEquipmentsItem.getAnimations();
                        
                        animations.forEach(anim -> {
                            if (!animationsItem.contains(anim))
                                animationsItem.add(anim);
                        });
                        
                        final Map<String, AnimationController<?>> animationControllers = animatedEquipmentsItem.getAnimationsControllers();
                        
                        animationsItem.forEach(animation -> {
                            final AnimationController<?> animationController = animationControllers.get(animation);

                            if (animationController != null && animationController.getAnimationState() != AnimationController.State.RUNNING) {
                                animationController.setAnimation(RawAnimation.begin().thenPlay(animation));
                            }
                        });
                    }
                }
            } else {
                newModels.put(uuid, new ArrayList<>());
            }
        });
        
        // Replace old data with new data
        uuidsInPacket.forEach(uuid -> {
            // UUIDs whose entries were all non-GeoItem items have no list of their own, so they
            // get an empty one.
            renderingEquipments.put(uuid, newModels.getOrDefault(uuid, new ArrayList<>()));
        });
    }
}
