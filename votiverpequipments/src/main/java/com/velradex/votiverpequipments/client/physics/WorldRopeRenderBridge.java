/*
 * Drives a rope-physics whip on a GeckoLib bone chain and turns the solved rope into per-bone
 * world matrices for drawing. begin samples the rig's desired points in world space and builds or
 * reuses an Instance keyed by the attack state, which holds the solver, LOD levels and fold state.
 * Managed items then go through renderFolded's fold, release, free and gather phases, while other
 * items step the free solver once per frame key; both paths finish by storing draw matrices. apply
 * replaces a bone's pose and normal matrices from those frames, and end clears them. Invalid
 * geometry or a failed collider query goes through rejectPhysics, which drops the instance's
 * simulation state and ends the frame.
 */
package com.velradex.votiverpequipments.client.physics;

import com.velradex.equipmentlib.client.render.EntityRenderContext;
import com.velradex.votiverpequipments.client.whip.WhipClient;
import com.velradex.votiverpequipments.client.whip.WhipFirstPersonRenderer;
import com.velradex.votiverpequipments.client.whip.WhipResources;
import com.velradex.votiverpequipments.common.items.item.dynamic.DynamicEquipmentsHandItem;
import com.velradex.votiverpequipments.common.items.item.dynamic.HandAttackState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_811;

import org.joml.Matrix3f;
import org.joml.Matrix4d;
import org.joml.Matrix4f;
import org.joml.Vector3d;

import software.bernie.geckolib.cache.object.GeoBone;

/**
 * Holds one frame's draw state at a time: begin returns early while drawFrames is set, so end (or
 * a rejection) must run before the next begin, and apply only works between them.
 */
public final class WorldRopeRenderBridge {
    /**
     * Per-attack-state simulation data; weak keys let an Instance go away once its HandAttackState
     * is no longer referenced elsewhere.
     */
    private final Map<HandAttackState, Instance> owners = new WeakHashMap<>();
    /**
     * World-space matrix per bone for the frame in progress; non-null means begin succeeded and
     * end has not yet run.
     */
    private Map<GeoBone, Matrix4d> drawFrames;
    /**
     * Maps world coordinates back into the space of the matrix stack that begin received.
     */
    private Matrix4d renderFromWorld;
    /**
     * Scratch objects reused by apply so drawing a bone allocates nothing.
     */
    private final Matrix4d drawProduct = new Matrix4d();
    private final Matrix4f drawFloat = new Matrix4f();
    private final Matrix3f drawNormal = new Matrix3f();

    /**
     * Validates the render context, samples the whip's desired world points and advances or reuses
     * the simulation, leaving drawFrames set only when a shape is ready to draw.
     */
    public void begin(DynamicEquipmentsHandItem item, class_811 perspective, class_4587 matrices, GeoBone bone, float ticks) {
        if (this.drawFrames != null || !item.getConfig().isRopePhysics()) return;
        // Only two perspectives are simulated, and field_4323 is treated as the left one below.
        if (perspective != class_811.field_4320 && perspective != class_811.field_4323) return;
        class_1309 owner = item.getRenderOwner();
        EntityRenderContext context = EntityRenderContext.current();
        // The shared render context must currently be rendering this same owner with cloth
        // simulation allowed; otherwise nothing is set up.
        if (owner == null || context.entity() != owner || !context.allowClothSimulation()) return;
        class_310 minecraft = class_310.method_1551();
        if (owner == minecraft.field_1724
                && minecraft.field_1690.method_31044().method_31034()
                && !WhipFirstPersonRenderer.isRendering()) {
            // The local player in first person is only simulated while the first-person whip renderer draws.
            return;
        }
        // With no attack state there is no key for the Instance map, so the frame is skipped.
        HandAttackState attackState = item.getAttackStateForInstance(item.prepareRenderInstance(perspective));
        if (attackState == null) return;
        boolean left = perspective == class_811.field_4323;
        // Picks field_5808 when the perspective's side matches whether the owner's arm is
        // field_6182, else field_5810; for example a left perspective with arm field_6182 gives
        // true == true, so field_5808.
        class_1268 hand = left == (owner.method_6068() == class_1306.field_6182) ? class_1268.field_5808 : class_1268.field_5810;

        // The renderer's offset is added to the interpolated position so the root matches where
        // the entity is actually drawn.
        class_243 renderOffset = minecraft.method_1561().method_3953(owner).method_23169(owner, ticks);
        class_243 root = owner.method_30950(ticks).method_1019(renderOffset);
        // worldFromGeo is the translation to the drawn root times the context's part pose, taking
        // geo-space points into world space.
        Matrix4d worldFromGeo = new Matrix4d().translation(root.field_1352, root.field_1351, root.field_1350)
                .mul(new Matrix4d(context.partPose(matrices)));
        // renderFromWorld is the current stack matrix times the inverse of worldFromGeo, so
        // multiplying it by a world-space bone frame in apply yields a matrix in the stack's own
        // space.
        this.renderFromWorld = new Matrix4d(matrices.method_23760().method_23761()).mul(new Matrix4d(worldFromGeo).invert());

        Instance instance = this.owners.computeIfAbsent(attackState, ignored -> new Instance());
        // A different root bone means a new rig, so all solver, LOD and fold data tied to the old
        // chain is cleared.
        if (instance.root != bone) {
            instance.root = bone;
            instance.rig = new WhipBoneRig(bone);
            instance.solver = null;
            instance.result = null;
            instance.renderPoints = null;
            instance.restLengths = null;
            clearFoldTransport(instance);
            instance.lodLinks = 0;
            instance.lodSwitchCount = 0L;
            instance.lodShapeError = 0.0;
            instance.lodDeferred = false;
            instance.transportedX.clear();
        }
        // Managed items keep their own root-return state and follow the folded path below instead
        // of the free solver.
        boolean managed = WhipResources.isManaged(item);
        float[] rootOverride = null;
        if (managed) {
            long now = System.nanoTime();
            boolean held = attackState.isRenderActive(now, item.getConfig().getAttackAnimationSeconds());
            instance.rootAngles[0] = bone.getRotX();
            instance.rootAngles[1] = bone.getRotY();
            instance.rootAngles[2] = bone.getRotZ();
            // The bone's current root rotation is copied in first, then blended through rootReturn
            // using the held flag and time.
            instance.rootReturn.blend(held, now, instance.rootAngles);
            // Outside the attack, override the root rotation while it is still returning to rest.
            if (!held && Math.abs(instance.rootAngles[0]) + Math.abs(instance.rootAngles[1])
                    + Math.abs(instance.rootAngles[2]) > 1.0E-8) rootOverride = instance.rootAngles;
        }
        // Samples the rig's desired fine points in world space, using the returned root angles
        // when an override is set.
        double[][] fineDesired = instance.rig.sample(worldFromGeo, rootOverride);
        instance.queryRejectedThisFrame = false;
        // Any non-finite sample discards all simulation state rather than feeding NaN into the
        // solver or collider query.
        if (!RopeQueryBounds.finitePoints(fineDesired)) { instance.collisionBounds = null; instance.collisionCount = 0; rejectPhysics(instance, "invalid-points"); return; }
        // The local player, the camera entity and unmanaged items always count as priority for LOD
        // selection.
        boolean priority = !managed || owner == minecraft.field_1724
                || owner == minecraft.method_1560();
        // LOD distance is the smaller of the owner's distance to the camera and to the local
        // player, so a rope near either stays detailed.
        class_243 lodOrigin = owner.method_30950(ticks);
        instance.lodDistance = lodOrigin.method_1022(minecraft.field_1773.method_19418().method_19326());
        if (minecraft.field_1724 != null) {
            instance.lodDistance = Math.min(instance.lodDistance, lodOrigin.method_1022(minecraft.field_1724.method_30950(ticks)));
        }
        // Null rest lengths mean a first frame or a frame after rejectPhysics, so geometry, LOD
        // levels and the solver are rebuilt here.
        if (instance.restLengths == null) {
            double[] rest = instance.rig.restLengths(fineDesired);
            double tipRadius = instance.rig.tipRadius(fineDesired);
            double[] segmentRadii = instance.rig.segmentRadii(fineDesired);
            if (!RopeQueryBounds.finiteGeometry(rest, segmentRadii, tipRadius)) {
                instance.collisionBounds = null;
                instance.collisionCount = 0;
                rejectPhysics(instance, "invalid-initial-geometry");
                return;
            }
            // Reach allows ten percent slack on the full rope length plus the tip radius; rest
            // lengths summing to 2.0 with a tip radius of 0.05 give 2.25.
            double fineReach = Arrays.stream(rest).sum() * 1.1 + tipRadius;
            // Desired points serve as both desired and current here because no simulated shape
            // exists yet.
            RopeQueryBounds.Decision initialBounds = RopeQueryBounds.inspect(fineDesired, fineDesired, fineReach);
            if (!initialBounds.accepted()) {
                instance.collisionBounds = initialBounds.bounds() == null
                        ? null : initialBounds.bounds().array();
                instance.collisionCount = 0;
                rejectPhysics(instance, initialBounds.rejection());
                return;
            }
            instance.tipRadius = tipRadius;
            // The array order FULL, MEDIUM, FAR matches the indices that lod() maps link counts
            // to.
            instance.lodLevels = new RopeLod[] { new RopeLod(RopeLod.FULL, rest, segmentRadii),
                    new RopeLod(RopeLod.MEDIUM, rest, segmentRadii), new RopeLod(RopeLod.FAR, rest, segmentRadii) };
            // Selection starts from 0 links, so the first choice depends only on priority and
            // distance.
            instance.lodLinks = RopeLod.select(0, priority, instance.lodDistance);
            instance.lod = lod(instance, instance.lodLinks);
            instance.solver = solver(instance);
            instance.restLengths = rest;
            instance.segmentRadii = segmentRadii;
            // Clearance is the thickest part of the rope plus 0.002; a tip radius of 0.03 and a
            // largest segment radius of 0.05 give 0.052.
            instance.initialClearance = Math.max(tipRadius, Arrays.stream(segmentRadii).max().orElse(0.0)) + 0.002;
            instance.collisionReach = fineReach;
            instance.lastNanos = System.nanoTime();
        }
        // The managed path always returns here; draw frames are produced only when renderFolded
        // reports a usable shape.
        if (managed) {
            if (renderFolded(instance, attackState, item, owner, hand, fineDesired,
                    worldFromGeo, ticks, priority)) this.drawFrames = instance.rig.drawMatrices(instance.renderPoints, instance.transportedX);
            return;
        }
        // Key mixes the owner's field_6012 in the high bits with the bits of the partial tick, so
        // repeated renders in the same frame share one key and one solver step.
        long key = ((long) owner.field_6012 << 32) ^ Integer.toUnsignedLong(Float.floatToIntBits(ticks));
        if (instance.result == null || instance.frameKey != key) {
            long now = System.nanoTime();
            // Unlike the folded path, this elapsed time is not clamped before it reaches the
            // solver.
            double dt = (now - instance.lastNanos) / 1_000_000_000.0;
            instance.lastNanos = now;
            instance.frameKey = key;
            boolean initial = instance.result == null;
            // A root more than 8 units from the previous solved root counts as a teleport and the
            // rope is reseeded instead of stretched.
            boolean teleport = !initial && new Vector3d(instance.result.points()[0]).distance(new Vector3d(fineDesired[0])) > 8.0;
            int requested = RopeLod.select(instance.lodLinks, priority, instance.lodDistance);
            instance.lodDeferred = false;
            if (requested != instance.lodLinks) {
                RopeLod candidate = lod(instance, requested);
                instance.lodShapeError = initial ? 0.0 : candidate.downgradeError(instance.renderPoints);
                // Moving to more links, first frames and teleports always switch; moving to fewer
                // links switches only if the coarser rope stays within MAX_DOWNGRADE_ERROR of the
                // current shape, otherwise the change waits.
                if (requested > instance.lodLinks || initial || teleport || instance.lodShapeError <= RopeLod.MAX_DOWNGRADE_ERROR) {
                    WorldWhipSolver previous = instance.solver;
                    instance.lod = candidate;
                    instance.lodLinks = requested;
                    instance.solver = solver(instance);
                    if (!initial) {
                        // State is carried from the old solver, then a snapshot refreshes
                        // renderPoints so the next error check compares against the new LOD's
                        // shape.
                        instance.solver.transferFrom(previous);
                        instance.result = instance.solver.snapshot();
                        instance.renderPoints = instance.lod.renderPoints(instance.result.points());
                    }
                    instance.lodSwitchCount++;
                } else {
                    instance.lodDeferred = true;
                }
            }

            // The solver works on LOD guide points, while collider bounds below are queried from
            // the fine points.
            double[][] desired = instance.lod.guidePoints(fineDesired);
            // On first or teleport frames renderPoints are stale or missing, so the desired points
            // stand in for the current shape.
            List<WorldWhipSolver.Collider> colliders = colliders(owner, fineDesired,
                    initial || teleport ? fineDesired : instance.renderPoints, ticks, instance.collisionReach, instance);
            // A null collider list means the query was refused; the reason was already stored by
            // colliders().
            if (colliders == null) { rejectPhysics(instance, instance.queryRejectionReason); return; }
            // Reseeds from a shape built around the owner's box centre and facing direction, kept
            // at initialClearance from the colliders.
            if (initial || teleport) {
                class_243 center = interpolatedBox(owner, ticks).method_1005();
                class_243 forward = owner.method_5828(ticks);
                double[][] safe = WhipInitialShape.create(desired[0], instance.lod.lengths(),
                        new double[] { center.field_1352, center.field_1351, center.field_1350 },
                        new double[] { forward.field_1352, forward.field_1351, forward.field_1350 },
                        instance.initialClearance, colliders);
                instance.solver.reset(safe, initial ? "initial" : "teleport");
                instance.transportedX.clear();
            }
            instance.result = instance.solver.step(new WorldWhipSolver.Input(dt, desired[0], desired,
                    item.physicsDrive(owner, hand), colliders, item.physicsTakeupWeight(owner, hand)));
            // renderPoints are always the LOD's expansion of the solver output, which drawMatrices
            // consumes.
            instance.renderPoints = instance.lod.renderPoints(instance.result.points());
        }
        this.drawFrames = instance.rig.drawMatrices(instance.renderPoints, instance.transportedX);
    }

    /**
     * Runs one frame of the managed whip's phase machine (folded, release, free or ready, gather)
     * and returns false only when the collider query is refused.
     */
    private boolean renderFolded(Instance instance, HandAttackState attackState, DynamicEquipmentsHandItem item,
                                 class_1309 entity, class_1268 hand, double[][] desiredFine,
                                 Matrix4d worldFromGeo, float ticks, boolean priority) {
        long now = System.nanoTime();
        double elapsed = attackState.renderElapsedSeconds(now);
        boolean held = attackState.isRenderActive(now, item.getConfig().getAttackAnimationSeconds());
        WhipHeldPose.Cycle cycle = WhipHeldPose.sample(attackState, now);
        // Step time is clamped to [0, 0.25] seconds, so a 0.4 second stall steps as 0.25.
        double dt = Math.max(0.0, Math.min(0.25, (now - instance.lastNanos) / 1_000_000_000.0));
        long key = ((long) entity.field_6012 << 32) ^ Integer.toUnsignedLong(Float.floatToIntBits(ticks));
        // A repeat render in the same frame reuses the pose already built for that key.
        if (instance.frameKey == key && instance.renderPoints != null) return true;
        // The folded pose is rebuilt each new frame so it follows the hand.
        makeFolded(instance, desiredFine[0], worldFromGeo);
        instance.frameKey = key;
        instance.lastNanos = now;
        // A visible cycle with a sequence number different from the last one seen marks a new
        // attack.
        boolean started = cycle.visible() && attackState.sequence() != instance.foldSequence;
        if (started) {
            instance.foldSequence = attackState.sequence();
            // Reuse the last hand-local pose as the release origin when the rope is not simulating.
            if (instance.result == null && instance.localPoints != null && cycle.initialDeployment() > 0.0) {
                instance.releaseLocal = copyPoints(instance.localPoints);
                instance.releaseWorld = copyPoints(instance.renderPoints);
            } else {
                instance.releaseWorld = null;
                instance.releaseLocal = null;
            }
            if (instance.result == null) instance.foldPhase = "folded";
            instance.gatherPoints = null;
        }
        boolean released = cycle.released();
        if (released) {
            // Without a saved release pose the rope releases from the folded shape; otherwise the
            // saved hand-local offsets are re-expressed in world space from the current anchor.
            double[][] staticOrigin = instance.foldedPoints;
            if (instance.releaseLocal != null) {
                for (int i = 0; i < instance.releaseLocal.length; i++) {
                    worldFromGeo.transformDirection(instance.foldVector.set(instance.releaseLocal[i]));
                    for (int axis = 0; axis < 3; axis++) instance.releaseWorld[i][axis]
                            = desiredFine[0][axis] + instance.foldVector.get(axis);
                }
                staticOrigin = instance.releaseWorld;
            }
            boolean initial = instance.result == null;
            // Same teleport and LOD switching rules as the free path, except no snapshot is taken
            // after transferring state.
            boolean teleport = !initial && new Vector3d(instance.result.points()[0]).distance(new Vector3d(desiredFine[0])) > 8.0;
            int requested = RopeLod.select(instance.lodLinks, priority, instance.lodDistance);
            instance.lodDeferred = false;
            if (requested != instance.lodLinks) {
                RopeLod candidate = lod(instance, requested);
                instance.lodShapeError = initial ? 0.0 : candidate.downgradeError(instance.renderPoints);
                if (requested > instance.lodLinks || initial || teleport || instance.lodShapeError <= RopeLod.MAX_DOWNGRADE_ERROR) {
                    WorldWhipSolver previous = instance.solver;
                    instance.lod = candidate;
                    instance.lodLinks = requested;
                    instance.solver = solver(instance);
                    if (!initial) instance.solver.transferFrom(previous);
                    instance.lodSwitchCount++;
                } else instance.lodDeferred = true;
            }
            List<WorldWhipSolver.Collider> colliders = colliders(entity, desiredFine,
                    initial || teleport ? instance.foldedPoints : instance.renderPoints, ticks, instance.collisionReach, instance);
            if (colliders == null) { rejectPhysics(instance, instance.queryRejectionReason); return false; }
            if (initial || teleport) {
                // Past the release window seed from the desired pose, otherwise from the folded origin.
                double[][] seed = elapsed >= WhipFoldPose.RELEASE_END ? desiredFine : staticOrigin;
                instance.solver.reset(instance.lod.guidePoints(seed), teleport ? "teleport" : "unfold");
                instance.transportedX.clear();
            }
            double[][] desired = instance.lod.guidePoints(desiredFine);
            instance.result = instance.solver.step(new WorldWhipSolver.Input(dt, desired[0], desired,
                    item.physicsDrive(entity, hand), colliders, item.physicsTakeupWeight(entity, hand),
                    WhipFoldPose.smooth(((elapsed - 1.45) / 0.90))));
            // Each solved step is reported to WhipClient for contact handling with this attack
            // state.
            WhipClient.physicalContact(entity, attackState, instance.result);
            double[][] free = instance.lod.renderPoints(instance.result.points());
            // During the release window blend from the folded origin into the simulated rope.
            if (elapsed < WhipFoldPose.RELEASE_END && cycle.initialDeployment() < 0.999999) {
                // The blend writes into the reused foldDraw buffer, which then becomes the drawn
                // pose.
                WhipFoldPose.blend(staticOrigin, free, elapsed, 1.0, true, instance.foldBendAxis, instance.foldDraw);
                instance.renderPoints = instance.foldDraw;
                instance.foldPhase = "release";
            } else { instance.renderPoints = free; instance.foldPhase = held ? "free" : "ready"; }
        } else {
            // Only the frame leaving a released phase captures a gather pose; after that foldPhase
            // is "gather", so the capture is not repeated.
            boolean continuing = "release".equals(instance.foldPhase)
                    || "free".equals(instance.foldPhase) || "ready".equals(instance.foldPhase);
            if (continuing && instance.localPoints != null) {
                instance.gatherPoints = copyPoints(instance.localPoints);
                instance.gatherVelocity = copyPoints(instance.localVelocity);
                // Gather keeps the segment lengths as currently drawn, which requires renderPoints
                // to have one more point than restLengths has entries.
                instance.gatherLengths = new double[instance.restLengths.length];
                for (int i = 0; i < instance.gatherLengths.length; i++) {
                    instance.gatherLengths[i] = new Vector3d(instance.renderPoints[i + 1])
                            .distance(new Vector3d(instance.renderPoints[i]));
                }
                instance.gatherNanos = instance.poseNanos;
                // With a visible cycle, gather starts at most at GATHER_START and lasts until
                // GATHER_END but never under 0.05 seconds; without one it takes 0.70 seconds.
                instance.gatherSeconds = cycle.visible() ? Math.min(elapsed, WhipHeldPose.GATHER_START) : 0.0;
                instance.gatherDuration = cycle.visible() ? Math.max(0.05, WhipHeldPose.GATHER_END - instance.gatherSeconds) : 0.70;
                instance.foldPhase = "gather";
            }
            if ("gather".equals(instance.foldPhase) && instance.gatherPoints != null) {
                double gatherElapsed = Math.max(0.0, (now - instance.gatherNanos) / 1_000_000_000.0);
                // Blend runs from 1 at the gather start toward 0 at gatherDuration, weighting the
                // captured pose against the folded one.
                double blend = 1.0 - WhipFoldPose.smooth(gatherElapsed / instance.gatherDuration);
                // Let the gathered rope keep drifting along its last velocity, easing out over time.
                double drift = 0.150 * (1.0 - Math.exp(-gatherElapsed / 0.150));
                double[][] free = instance.gatherPoints;
                // Overwrites desiredFine in place; point 0 stays on the anchor because its local
                // offset and velocity are always zero from rememberLocal.
                for (int i = 0; i < free.length; i++) {
                    Vector3d direction = instance.foldVector.set(
                            free[i][0] + instance.gatherVelocity[i][0] * drift,
                            free[i][1] + instance.gatherVelocity[i][1] * drift,
                            free[i][2] + instance.gatherVelocity[i][2] * drift);
                    worldFromGeo.transformDirection(direction);
                    for (int axis = 0; axis < 3; axis++) desiredFine[i][axis]
                            = desiredFine[0][axis] + direction.get(axis);
                }
                // Drifting points would change segment lengths, so the captured lengths are
                // restored before blending.
                WhipFoldPose.preserveLengths(desiredFine, instance.gatherLengths);
                WhipFoldPose.blend(instance.foldedPoints, desiredFine, 0.0, blend, false,
                        instance.foldBendAxis, instance.foldDraw);
                instance.renderPoints = instance.foldDraw;
                // When the blend reaches 0 the rope is fully folded and the gather data is
                // released.
                if (blend <= 0.0) { instance.foldPhase = "folded"; instance.gatherPoints = null; }
            } else { instance.foldPhase = "folded"; instance.renderPoints = instance.foldedPoints; }
            // Dropping the result means the next release counts as initial and the solver is
            // reseeded with "unfold".
            instance.result = null;
            instance.collisionCount = 0;
            instance.collisionBounds = null;
        }
        instance.foldClearanceUnresolved = 0;
        // Poses not driven by free simulation are pushed clear of the owner's arms.
        if (!"free".equals(instance.foldPhase)) {
            instance.foldClearanceUnresolved = instance.foldClearance.constrain(
                    instance.renderPoints, instance.segmentRadii, instance.tipRadius,
                    WhipOwnerArmColliders.current(entity));
        }
        // Every produced pose is stored hand-locally so later phases can replay it and derive
        // velocities.
        rememberLocal(instance, worldFromGeo, now);
        return true;
    }

    /**
     * Copies the first three components of each row into a new array, so later writes to the
     * source do not change the copy.
     */
    private static double[][] copyPoints(double[][] source) {
        double[][] copy = new double[source.length][3];
        for (int i = 0; i < source.length; i++) System.arraycopy(source[i], 0, copy[i], 0, 3);
        return copy;
    }

    /**
     * Clears every fold, release and gather field and gives the instance a new root-return state,
     * so the next attack starts from the folded phase.
     */
    private static void clearFoldTransport(Instance instance) {
        instance.foldSequence = -1L;
        instance.foldPhase = "folded";
        instance.poseNanos = 0L;
        instance.localVelocity = null;
        instance.previousLocal = null;
        instance.localPoints = null;
        instance.gatherVelocity = null;
        instance.gatherPoints = null;
        instance.releaseWorld = null;
        instance.releaseLocal = null;
        instance.gatherLengths = null;
        instance.rootReturn = new WhipFoldPose.PoseReturn();
    }

    /**
     * Builds a fixed 97-point folded chain: each of the 96 local directions is turned into world
     * space, normalised and scaled by that segment's rest length, so restLengths needs at least 96
     * entries.
     */
    private static void makeFolded(Instance instance, double[] anchor, Matrix4d worldFromGeo) {
        if (instance.foldedPoints == null) {
            instance.foldedPoints = new double[97][3];
            instance.foldDraw = new double[97][3];
        }
        System.arraycopy(anchor, 0, instance.foldedPoints[0], 0, 3);
        for (int i = 0; i < 96; i++) {
            double[] local = WhipFoldDirections.LOCAL96[i];
            Vector3d world = worldFromGeo.transformDirection(instance.foldVector.set(local)).normalize()
                    .mul(instance.restLengths[i]);
            for (int axis = 0; axis < 3; axis++) {
                instance.foldedPoints[i + 1][axis] = instance.foldedPoints[i][axis] + world.get(axis);
            }
        }
        // The geo-space X axis in world space is kept as the axis the fold blends bend around.
        worldFromGeo.transformDirection(instance.foldVector.set(1.0, 0.0, 0.0)).normalize();
        for (int axis = 0; axis < 3; axis++) instance.foldBendAxis[axis] = instance.foldVector.get(axis);
    }

    /**
     * Stores each drawn point as an offset from point 0 in hand-local space and estimates
     * per-second velocities from the previous call.
     */
    private static void rememberLocal(Instance instance, Matrix4d worldFromGeo, long now) {
        boolean reset = instance.localPoints == null;
        if (reset) {
            instance.localPoints = new double[97][3];
            instance.previousLocal = new double[97][3];
            instance.localVelocity = new double[97][3];
        }
        // On the first call poseNanos is 0, so dt is huge, but reset forces the velocities to zero
        // anyway.
        double dt = (now - instance.poseNanos) / 1_000_000_000.0;
        // Invert once per pose rather than per point.
        instance.inverseHand.set(worldFromGeo).invert();
        double[] origin = instance.renderPoints[0];
        // Walks a fixed 97 points, so renderPoints must hold at least 97 rows.
        for (int point = 0; point < 97; point++) {
            instance.inverseHand.transformDirection(instance.foldVector.set(instance.renderPoints[point])
                    .sub(origin[0], origin[1], origin[2]));
            for (int axis = 0; axis < 3; axis++) {
                double value = instance.foldVector.get(axis);
                // Velocity is zeroed when dt is at most 1e-5 or at least 0.1 seconds; otherwise a
                // 0.01 move over 0.05 seconds gives 0.2 per second.
                instance.localVelocity[point][axis] = reset || dt <= 1.0E-5 || dt >= 0.1 ? 0.0 : (value - instance.localPoints[point][axis]) / dt;
                instance.previousLocal[point][axis] = instance.localPoints[point][axis];
                instance.localPoints[point][axis] = value;
            }
        }
        instance.poseNanos = now;
    }

    /**
     * Records why the query failed, counts the failure and ends the frame so apply draws nothing
     * this time.
     */
    private void rejectPhysics(Instance instance, String reason) {
        instance.queryRejectionReason = reason;
        instance.queryRejectionCount++;
        instance.queryRejectedThisFrame = true;
        // Drop all solver and pose state so the next accepted frame rebuilds from scratch.
        instance.solver = null;
        instance.result = null;
        instance.renderPoints = null;
        instance.lodLevels = null;
        instance.lod = null;
        instance.lodLinks = 0;
        instance.restLengths = null;
        clearFoldTransport(instance);
        instance.transportedX.clear();
        // Resetting the key guarantees the next accepted frame is not mistaken for a repeat
        // render.
        instance.frameKey = Long.MIN_VALUE;
        this.end();
    }

    /**
     * FULL maps to index 0, MEDIUM to 1 and any other link count to the FAR slot 2.
     */
    private static RopeLod lod(Instance instance, int links) {
        return instance.lodLevels[links == RopeLod.FULL ? 0 : links == RopeLod.MEDIUM ? 1 : 2];
    }

    /**
     * Only the full LOD uses the solver's default iteration counts; coarser ones pass their own
     * minimum and maximum.
     */
    private static WorldWhipSolver solver(Instance instance) {
        RopeLod lod = instance.lod;
        return lod.links() == RopeLod.FULL
                ? new WorldWhipSolver(lod.lengths(), lod.radii(), instance.tipRadius)
                : new WorldWhipSolver(lod.lengths(), lod.radii(), instance.tipRadius,
                        lod.minimumIterations(), lod.maximumIterations());
    }

    /**
     * Replaces the bone's pose with renderFromWorld times its world frame and returns false when
     * no frame exists, leaving the caller's matrices untouched.
     */
    public boolean apply(GeoBone bone, class_4587 matrices) {
        if (this.drawFrames == null) return false;
        Matrix4d source = this.drawFrames.get(bone);
        if (source == null) return false;
        Matrix4f matrix = this.drawFloat.set(this.drawProduct.set(this.renderFromWorld).mul(source));
        class_4587.class_4665 entry = matrices.method_23760();
        entry.method_23761().set(matrix);
        // The normal matrix is the inverse transpose of the pose's upper-left 3×3, so normals stay
        // correct under non-uniform scale.
        entry.method_23762().set(this.drawNormal.set(matrix).invert().transpose());
        return true;
    }

    public void end() {
        this.drawFrames = null;
        this.renderFromWorld = null;
    }

    /**
     * Builds the collider list in a fixed order (owner box, owner arms, nearby entities, block
     * shapes) inside the bounded query area, returning null with a stored reason on any refusal.
     */
    private static List<WorldWhipSolver.Collider> colliders(class_1309 owner, double[][] desired, double[][] current,
                                                           float ticks, double reach, Instance instance) {
        RopeQueryBounds.Decision query = RopeQueryBounds.inspect(desired, current, reach);
        instance.collisionCount = 0;
        // Bounds are recorded even when the query is refused; collisionCount is only filled in on
        // success.
        instance.collisionBounds = query.bounds() == null ? null : query.bounds().array();
        if (!query.accepted()) { instance.queryRejectionReason = query.rejection(); return null; }
        RopeQueryBounds.Bounds b = query.bounds();
        class_238 area = new class_238(b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ());
        List<WorldWhipSolver.Collider> result = new ArrayList<>();
        // The owner box uses the LOD's mapping of a skip start of 8, and arm colliders map their
        // own skip starts the same way.
        if (!addBox(result, "owner", "player", interpolatedBox(owner, ticks), instance.lod.skipStart(8), instance)) return null;
        for (WorldWhipSolver.Collider arm : WhipOwnerArmColliders.current(owner)) {
            if (result.size() >= RopeQueryBounds.MAX_COLLIDERS) { instance.queryRejectionReason = "collider-limit"; return null; }
            result.add(new WorldWhipSolver.Collider(arm.id(), arm.group(), arm.center(),
                    arm.half(), arm.quaternion(), instance.lod.skipStart(arm.skipStart())));
        }
        for (class_1297 entity : owner.method_37908().method_8333(owner, area,
                candidate -> candidate instanceof class_1309 && candidate.method_5805() && !candidate.method_7325())) {
            if (!addBox(result, "entity:" + entity.method_5628(), "entity",
                    entity.method_5829().method_997(entity.method_30950(ticks).method_1020(entity.method_19538())), 0, instance)) return null;
        }
        for (class_265 shape : owner.method_37908().method_20812(owner, area)) {
            for (class_238 box : shape.method_1090()) {
                // Block collider ids come from the box coordinates, so equal boxes get equal ids.
                String id = "block:" + box.field_1323 + ":" + box.field_1322 + ":" + box.field_1321
                        + ":" + box.field_1320 + ":" + box.field_1325 + ":" + box.field_1324;
                if (!addBox(result, id, "block", box, 0, instance)) return null;
            }
        }
        instance.collisionCount = result.size();
        return result;
    }

    /**
     * Shifts the entity's box by interpolated minus current position; with current x = 10 and
     * interpolated x = 9.6 the box moves by −0.4.
     */
    private static class_238 interpolatedBox(class_1309 entity, float ticks) {
        return entity.method_5829().method_997(entity.method_30950(ticks).method_1020(entity.method_19538()));
    }

    private static boolean addBox(List<WorldWhipSolver.Collider> output, String id, String group,
                                  class_238 box, int skipStart, Instance instance) {
        // The limit is checked before validation; collisionCount is set one past the limit to mark
        // the overflow.
        if (output.size() >= RopeQueryBounds.MAX_COLLIDERS) {
            instance.collisionCount = output.size() + 1;
            instance.queryRejectionReason = "collider-limit";
            return false;
        }
        // Extents are checked as well because subtracting two finite but huge coordinates can
        // overflow to infinity.
        if (!Double.isFinite(box.field_1323) || !Double.isFinite(box.field_1322) || !Double.isFinite(box.field_1321)
                || !Double.isFinite(box.field_1320) || !Double.isFinite(box.field_1325)
                || !Double.isFinite(box.field_1324)
                || !Double.isFinite(box.field_1320 - box.field_1323)
                || !Double.isFinite(box.field_1325 - box.field_1322)
                || !Double.isFinite(box.field_1324 - box.field_1321)) {
            instance.queryRejectionReason = "invalid-collider";
            return false;
        }
        // Stored as centre and half-extents with quaternion (0, 0, 0, 1), the identity when w is
        // stored last; a box from 1 to 3 gives centre 2 and half-extent 1.
        output.add(new WorldWhipSolver.Collider(id, group,
                new double[] { (box.field_1323 + box.field_1320) * 0.5,
                        (box.field_1322 + box.field_1325) * 0.5,
                        (box.field_1321 + box.field_1324) * 0.5 },
                new double[] { (box.field_1320 - box.field_1323) * 0.5,
                        (box.field_1325 - box.field_1322) * 0.5,
                        (box.field_1324 - box.field_1321) * 0.5 },
                new double[] { 0.0, 0.0, 0.0, 1.0 }, skipStart));
        return true;
    }

    /**
     * Per-attack-state data that lasts across frames; all of it except the final fields is cleared
     * or rebuilt by rejectPhysics, a root bone change or clearFoldTransport.
     */
    private static final class Instance {
        GeoBone root;
        WhipBoneRig rig;
        WorldWhipSolver solver;
        WorldWhipSolver.Result result;
        long lastNanos;
        double collisionReach;
        double[] restLengths;
        double[] segmentRadii;
        double initialClearance;
        double[] collisionBounds;
        int collisionCount;
        String queryRejectionReason;
        long queryRejectionCount;
        boolean queryRejectedThisFrame;
        RopeLod[] lodLevels;
        RopeLod lod;
        int lodLinks;
        double lodDistance;
        double lodShapeError;
        long lodSwitchCount;
        boolean lodDeferred;
        double tipRadius;
        double[][] renderPoints;
        /**
         * Long.MIN_VALUE makes the first frame never match a previous key.
         */
        long frameKey = Long.MIN_VALUE;
        /**
         * -1 makes the first visible attack sequence count as a new start.
         */
        long foldSequence = -1L;
        long poseNanos;
        String foldPhase = "folded";
        double gatherSeconds;
        double gatherDuration;
        long gatherNanos;
        double[][] foldedPoints;
        double[][] foldDraw;
        double[][] previousLocal;
        double[][] localPoints;
        double[][] localVelocity;
        double[][] gatherPoints;
        double[][] gatherVelocity;
        double[][] releaseLocal;
        double[][] releaseWorld;
        double[] gatherLengths;
        int foldClearanceUnresolved;
        final WhipFoldClearance foldClearance = new WhipFoldClearance();
        WhipFoldPose.PoseReturn rootReturn = new WhipFoldPose.PoseReturn();
        final float[] rootAngles = new float[4];
        final double[] foldBendAxis = new double[3];
        final Vector3d foldVector = new Vector3d();
        final Matrix4d inverseHand = new Matrix4d();
        /**
         * Keyed by bone identity and handed to drawMatrices with the render points; it is cleared
         * whenever the rope is reseeded or reset.
         */
        final Map<GeoBone, Vector3d> transportedX = new IdentityHashMap<>();
    }
}
