// Stand-in for Minecraft's PlayerEntityRenderer (not the game's code): the player model with an
// armor feature (inner and outer armor models) and a held-item feature, drawn with the player's
// skin a sixteenth smaller than the model; in first person it also draws the bare arms.
package net.minecraft;

public class class_1007 extends class_922<class_742, class_591<class_742>> {
    private static final float PLAYER_SCALE = 0.9375f;

    public class_1007(class_898 dispatcher) {
        super(dispatcher, new class_591<>());
        addFeature(new class_970<>(this, new class_572<>(0.5f), new class_572<>(1.0f)));
        addFeature(new class_989<>(this, dispatcher.method_43336()));
    }

    @Override
    public class_2960 getTexture(class_742 player) {
        return player.method_52814().comp_1626();
    }

    /** Poses the model for the player, then draws it as every living entity. */
    @Override
    public void render(class_742 player, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        setModelPose(player);
        super.render(player, yaw, tickDelta, matrices, vertexConsumers, light);
    }

    /** getPositionOffset of a player: none (the stand-in has no sneaking). */
    public class_243 method_23206(class_742 player, float tickDelta) {
        return super.method_23169(player, tickDelta);
    }

    @Override
    public class_243 method_23169(class_742 player, float tickDelta) {
        return method_23206(player, tickDelta);
    }

    /** Shows every part of the model; a spectator shows only the head. */
    private void setModelPose(class_742 player) {
        class_591<class_742> playerModel = method_4038();
        playerModel.setAllVisible(!player.method_7325());
        playerModel.field_3398.field_3665 = true;
        playerModel.field_3394.field_3665 = true;
    }

    @Override
    protected void setupTransforms(class_742 player, class_4587 matrices, float animationProgress, float bodyYaw, float tickDelta, float scale) {
        super.setupTransforms(player, matrices, animationProgress, bodyYaw, tickDelta, scale);
    }

    @Override
    protected void scale(class_742 player, class_4587 matrices, float tickDelta) {
        matrices.method_22905(PLAYER_SCALE, PLAYER_SCALE, PLAYER_SCALE);
    }

    /** Stand-in name: the first-person right arm (and sleeve) of a player. */
    public void renderRightArm(class_4587 matrices, class_4597 vertexConsumers, int light, class_742 player) {
        renderArm(matrices, vertexConsumers, light, player, method_4038().field_3401, method_4038().field_3486);
    }

    /** Stand-in name: the first-person left arm (and sleeve) of a player. */
    public void renderLeftArm(class_4587 matrices, class_4597 vertexConsumers, int light, class_742 player) {
        renderArm(matrices, vertexConsumers, light, player, method_4038().field_27433, method_4038().field_3484);
    }

    private void renderArm(class_4587 matrices, class_4597 vertexConsumers, int light, class_742 player, class_630 arm, class_630 sleeve) {
        class_591<class_742> playerModel = method_4038();
        setModelPose(player);
        playerModel.field_3447 = 0f;
        playerModel.method_17087(player, 0f, 0f, 0f, 0f, 0f);
        class_2960 skin = getTexture(player);
        arm.field_3654 = 0f;
        arm.method_22698(matrices, vertexConsumers.getBuffer(class_1921.method_23572(skin)), light, class_4608.field_21444);
        sleeve.field_3654 = 0f;
        sleeve.method_22698(matrices, vertexConsumers.getBuffer(class_1921.method_23580(skin)), light, class_4608.field_21444);
    }
}
