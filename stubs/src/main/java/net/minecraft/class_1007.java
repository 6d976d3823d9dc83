// Stand-in for Minecraft's PlayerEntityRenderer (not the game's code): the player model with an
// armor feature (inner and outer armor models) and a held-item feature.
package net.minecraft;

public class class_1007 extends class_922<class_742, class_591<class_742>> {
    private static final class_2960 TEXTURE = class_2960.method_60655("minecraft", "textures/entity/player/wide/steve.png");

    public class_1007(class_898 dispatcher) {
        super(dispatcher, new class_591<>());
        addFeature(new class_970<>(this, new class_572<>(0.5f), new class_572<>(1.0f)));
        addFeature(new class_989<>(this, dispatcher.method_43336()));
    }

    @Override
    public class_2960 getTexture(class_742 player) {
        return TEXTURE;
    }
}
