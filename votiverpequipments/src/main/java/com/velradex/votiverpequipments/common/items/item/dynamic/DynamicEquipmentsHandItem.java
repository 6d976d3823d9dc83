package com.velradex.votiverpequipments.common.items.item.dynamic;

import com.velradex.votiverpequipments.client.physics.WhipFoldPose;
import com.velradex.votiverpequipments.client.physics.WorldWhipSolver;
import com.velradex.votiverpequipments.client.renderer.PerPlayerHandRenderProvider;
import com.velradex.votiverpequipments.client.renderer.SynchronizedHandAnimationController;
import com.velradex.votiverpequipments.client.whip.WhipClient;
import com.velradex.votiverpequipments.client.whip.WhipResources;
import com.velradex.votiverpequipments.common.config.ArmPoseTrack;
import com.velradex.votiverpequipments.common.config.ItemConfig;
import com.velradex.votiverpequipments.common.items.item.basic.animated.AbstractAnimatedEquipmentsHandItem;
import com.velradex.votiverpequipments.common.registry.ItemRegistry;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;
import lombok.NonNull;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_811;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.constant.DefaultAnimations;

/**
 * Hand item whose model, idle clip, attack clips, arm pose and rope physics are taken from an
 * {@link ItemConfig}. It keeps one attack state per player and hand, and one GeckoLib animation
 * instance per player and hand, whose controller follows that state's clock.
 */
public final class DynamicEquipmentsHandItem extends AbstractAnimatedEquipmentsHandItem {
    /**
     * The instance id of draws without a hand owner (GUI, ground, item frame): GeckoLib's id of
     * stacks without one of their own. It has no attack state.
     */
    public static final long SHARED_INSTANCE_ID = Long.MAX_VALUE;

    /**
     * Contact time of a clip the config gives none for; the same fallback WhipSoundController uses.
     */
    private static final double DEFAULT_CONTACT_SECONDS = 0.8D;

    /**
     * Start and ramp of the rope's take-up, the same rise WorldWhipSolver.drive gives the drive.
     */
    private static final double TAKEUP_START = 0.0D;
    private static final double TAKEUP_RAMP = 0.18D;

    /**
     * The clip an attack plays when the config lists no attack clips: GeckoLib's default swing.
     */
    private static final String FALLBACK_ATTACK_CLIP =
            DefaultAnimations.ATTACK_SWING.getAnimationStages().getFirst().animationName();

    private static final String CONTROLLER_NAME = "hand_attack";

    @Getter
    private final @NotNull ItemConfig config;
    @Getter
    private final @NotNull String itemAnimationName;

    /**
     * The attack clips in the server's variant order; never empty.
     */
    private final List<String> attackClips;

    /**
     * One state per player UUID and hand, created on first use. Its identity stays the same until
     * resetAttackStates, because render and pose code keys weak maps by it.
     */
    private final Map<StateKey, HandAttackState> attackStates = new ConcurrentHashMap<>();

    /**
     * Instance ids handed to GeckoLib by prepareRenderInstance, mapped to their attack state.
     */
    private final Map<Long, HandAttackState> renderInstances = new ConcurrentHashMap<>();

    /**
     * The entity whose hand is being drawn; null outside a draw.
     */
    @Getter
    private @Nullable class_1309 renderOwner;

    private record StateKey(UUID uuid, class_1268 hand) {}

    public DynamicEquipmentsHandItem(@NonNull final ItemConfig config, @NonNull final String modId) {
        super(
                config.getModelIdentifier(modId),
                new class_1792.class_1793(),
                config.getDefaultAnimation()
        );

        this.config = config;
        // The config's item id is the name used for this item's animations.
        this.itemAnimationName = config.getItemId();
        this.attackClips = HandAttackState.normalise(config.getAttackAnimations(), FALLBACK_ATTACK_CLIP);
    }

    /**
     * The dynamic hand item the entity holds in that hand: the stack's own item, or the item
     * registered for the stack's custom model data. Null when the hand holds none.
     */
    public static @Nullable DynamicEquipmentsHandItem findInHand(@NonNull final class_1309 entity, @NonNull final class_1268 hand) {
        final class_1799 stack = entity.method_5998(hand);

        if (stack.method_7960())
            return null;

        if (stack.method_7909() instanceof DynamicEquipmentsHandItem item)
            return item;

        return ItemRegistry.getItemStackOfCMD(stack).method_7909() instanceof DynamicEquipmentsHandItem item ? item : null;
    }

    /**
     * Records a visual swing (from another player's swing packet) on the attack state of the item
     * the entity holds in that hand; a swing during an attack is queued behind it.
     */
    public static void recordAttack(@NonNull final class_1309 entity, @NonNull final class_1268 hand) {
        final DynamicEquipmentsHandItem item = findInHand(entity, hand);

        if (item == null)
            return;

        // With server authority the managed whip's attacks come from the server's Start messages;
        // recording the swing echo as well would queue a second, phantom swing.
        if (WhipClient.authoritative() && WhipResources.isManaged(item))
            return;

        final long duration = item.attackDurationNanos();
        // An item without an attack length has no attack to show.
        if (duration <= 0L)
            return;

        item.attackState(entity, hand).recordVisualAttack(System.nanoTime(), duration);
    }

    /**
     * The attack state of that entity's hand, created on first call. Never null, also for an
     * entity that does not hold this item.
     */
    public @NotNull HandAttackState attackState(@NonNull final class_1309 entity, @NonNull final class_1268 hand) {
        final UUID uuid = entity.method_5667();

        return this.attackStates.computeIfAbsent(new StateKey(uuid, hand), key -> new HandAttackState(this.attackClips, seed(uuid, hand)));
    }

    /**
     * Applies a server Cancel to the attacker's state; nothing when it has none.
     */
    public void cancelOwnedAttack(@NonNull final UUID attacker, @NonNull final class_1268 hand, final long sequence) {
        final HandAttackState state = this.attackStates.get(new StateKey(attacker, hand));

        if (state != null)
            state.cancelAuthoritative(sequence);
    }

    /**
     * Drops every attack state and render instance; the next use creates fresh ones.
     */
    public void resetAttackStates() {
        this.attackStates.clear();
        this.renderInstances.clear();
    }

    /**
     * Records the entity whose hand is drawn next; null for draws without one.
     */
    @Override
    public <T extends class_1309> void renderItem(final @Nullable T entity) {
        this.renderOwner = entity;
    }

    public void clearRenderOwner() {
        this.renderOwner = null;
    }

    /**
     * The GeckoLib instance id of the current draw: one per render owner and hand, the hand taken
     * from the perspective's side against the owner's main arm. Draws without an owner, or not in
     * a hand, share SHARED_INSTANCE_ID. The same draw always gets the same id.
     */
    public long prepareRenderInstance(@Nullable final class_811 perspective) {
        final class_1309 owner = this.renderOwner;
        final class_1268 hand = handOf(owner, perspective);

        if (owner == null || hand == null)
            return SHARED_INSTANCE_ID;

        // Ids are negative, so they never meet GeckoLib's own stack ids or the shared id.
        final long instanceId = Long.MIN_VALUE | Integer.toUnsignedLong(owner.method_5628()) << 1 | hand.ordinal();
        this.renderInstances.put(instanceId, this.attackState(owner, hand));

        return instanceId;
    }

    /**
     * The attack state behind an instance id from prepareRenderInstance; null for the shared id.
     */
    public @Nullable HandAttackState getAttackStateForInstance(final long instanceId) {
        return this.renderInstances.get(instanceId);
    }

    /**
     * How strongly the rope is pulled to its animated pose, in 0..1: rising as the attack starts
     * and fading after the clip's contact time.
     */
    public double physicsDrive(@NonNull final class_1309 owner, @NonNull final class_1268 hand) {
        final HandAttackState state = this.attackState(owner, hand);
        final long now = System.nanoTime();
        // The server's contact time wins for the sequence it started.
        final double contact = WhipClient.contactSeconds(owner.method_5667(), state.authoritativeSequence(),
                this.config.getAttackContactSeconds().getOrDefault(state.clip(), DEFAULT_CONTACT_SECONDS));

        return WorldWhipSolver.drive(state.renderElapsedSeconds(now), contact, this.isAttackRendered(state, now));
    }

    /**
     * How much slack the rope takes up, in 0..1: 0 outside an attack, rising as it starts.
     */
    public double physicsTakeupWeight(@NonNull final class_1309 owner, @NonNull final class_1268 hand) {
        final HandAttackState state = this.attackState(owner, hand);
        final long now = System.nanoTime();

        return WorldWhipSolver.takeup(state.renderElapsedSeconds(now), this.isAttackRendered(state, now), TAKEUP_START, TAKEUP_RAMP);
    }

    public boolean hasAuthoredArmPose() {
        return this.config.getArmPose() != null;
    }

    /**
     * The authored arm and body pose (degrees) at the attack time of this frame; null without an
     * authored pose. Before an attack it is the first key, after or cancelled the last.
     */
    public @Nullable ArmPoseTrack.Keyframe sampleArmPose(@NonNull final class_1309 entity, @NonNull final class_1268 hand, final float animationProgress) {
        final ArmPoseTrack armPose = this.config.getArmPose();

        if (armPose == null)
            return null;

        return armPose.sample(this.attackState(entity, hand).sampleModelTime(animationProgress, System.nanoTime()));
    }

    /**
     * Weight in 0..1 of the authored arm pose: 0 when idle, rising as the attack deploys and
     * falling as it is gathered back.
     */
    public double armBlendWeight(@NonNull final class_1309 entity, @NonNull final class_1268 hand) {
        final HandAttackState state = this.attackState(entity, hand);
        final long now = System.nanoTime();

        return WhipFoldPose.deployment(state.renderElapsedSeconds(now), this.isAttackRendered(state, now));
    }

    /**
     * The attack speed of the attack animation: one attack per attack length. Without a length
     * the base speed stays.
     */
    @Override
    public double getAttackingAnimationDelay() {
        final double seconds = this.config.getAttackAnimationSeconds();

        return seconds > 0.0D ? 1.0D / seconds : super.getAttackingAnimationDelay();
    }

    /**
     * Draws through one renderer per item that keeps an animation instance per player and hand.
     */
    @Override
    public @NotNull GeoRenderProvider createRenderProvider() {
        return new PerPlayerHandRenderProvider(this.getIdentifier());
    }

    /**
     * GeckoLib calls this once per animation manager, i.e. per instance id (player and hand), so
     * each manager gets its own controller; they are added straight to its registrar.
     */
    @Override
    public void registerControllers(final @NonNull AnimatableManager.ControllerRegistrar controllers) {
        super.registerControllers(controllers);

        controllers.add(new SynchronizedHandAnimationController<>(
                this,
                CONTROLLER_NAME,
                this.config.getAttackAnimationSeconds(),
                new AttackHandler()
        ));
    }

    /**
     * Plays the owner's attack clip while its attack renders, restarting it for each new attack,
     * and the idle clip otherwise. The owner comes from the draw's ATTACK_STATE data.
     */
    private final class AttackHandler implements AnimationController.AnimationStateHandler<DynamicEquipmentsHandItem> {
        private @Nullable HandAttackState playedOwner;
        private long playedSequence = -1L;

        @Override
        public PlayState handle(final AnimationState<DynamicEquipmentsHandItem> state) {
            final HandAttackState owner = state.getData(PerPlayerHandRenderProvider.ATTACK_STATE);
            final long now = System.nanoTime();
            final long duration = DynamicEquipmentsHandItem.this.attackDurationNanos();

            if (owner != null && duration > 0L) {
                // Starts a swing queued behind the one that just ended.
                owner.advanceVisual(now, duration);

                if (DynamicEquipmentsHandItem.this.isAttackRendered(owner, now)) {
                    // A new attack restarts the clip even when it is the same clip as the last.
                    if (owner != this.playedOwner || owner.sequence() != this.playedSequence) {
                        this.playedOwner = owner;
                        this.playedSequence = owner.sequence();
                        state.getController().forceAnimationReset();
                    }

                    // Held on its last frame until the attack length is over.
                    state.setAnimation(RawAnimation.begin().thenPlayAndHold(owner.clip()));
                    return PlayState.CONTINUE;
                }
            }

            this.playedOwner = null;
            this.playedSequence = -1L;

            final String idle = DynamicEquipmentsHandItem.this.getDefaultAnimation();
            if (idle == null)
                return PlayState.STOP;

            state.setAnimation(RawAnimation.begin().thenLoop(idle));
            return PlayState.CONTINUE;
        }
    }

    private boolean isAttackRendered(final HandAttackState state, final long now) {
        return state.isRenderActive(now, this.config.getAttackAnimationSeconds());
    }

    private long attackDurationNanos() {
        return (long) (this.config.getAttackAnimationSeconds() * 1_000_000_000.0D);
    }

    /**
     * The hand drawn in a hand perspective: the perspective's side is the main hand when it is the
     * owner's main arm. Null without an owner or outside a hand.
     */
    private static @Nullable class_1268 handOf(@Nullable final class_1309 owner, @Nullable final class_811 perspective) {
        if (owner == null || perspective == null)
            return null;

        final boolean left;
        switch (perspective) {
            case field_4323, field_4321 -> left = true;
            case field_4320, field_4322 -> left = false;
            default -> {
                return null;
            }
        }

        return left == (owner.method_6068() == class_1306.field_6182) ? class_1268.field_5808 : class_1268.field_5810;
    }

    /**
     * A fixed seed per player and hand, so the clip order of a player's swings is repeatable.
     */
    private static long seed(final UUID uuid, final class_1268 hand) {
        return (uuid.getMostSignificantBits() * 31L + uuid.getLeastSignificantBits()) * 31L + hand.ordinal();
    }
}
