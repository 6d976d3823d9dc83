// Stand-in for Minecraft's World (not the game's code): the base of the client world. It answers
// questions about its entities, keeps blocks as collision shapes per block position, counts time in
// ticks and keeps every sound played into it.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public abstract class class_1937 {
    private final Map<BlockPos, class_265> blocks = new LinkedHashMap<>();
    private final List<PlayedSound> sounds = Collections.synchronizedList(new ArrayList<>());
    private long time;

    /** Stand-in: the entities in the world, in the order they were added. */
    public abstract List<class_1297> entities();

    /** getEntityById, or null. */
    public class_1297 method_8469(int id) {
        for (class_1297 entity : entities())
            if (entity.method_5628() == id)
                return entity;
        return null;
    }

    /** getPlayerByUuid, or null. */
    public class_1657 method_18470(UUID uuid) {
        for (class_1297 entity : entities())
            if (entity instanceof class_1657 player && player.method_5667().equals(uuid))
                return player;
        return null;
    }

    /**
     * getOtherEntities: the entities other than {@code except} whose box overlaps {@code box} and
     * that the predicate accepts, in world order.
     */
    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        List<class_1297> found = new ArrayList<>();
        for (class_1297 entity : entities())
            if (entity != except && entity.method_5829().intersects(box) && predicate.test(entity))
                found.add(entity);
        return found;
    }

    /**
     * getBlockCollisions: the collision shape, placed in the world, of every block whose shape
     * overlaps {@code box}. (The entity is the one asking; blocks collide with every entity alike.)
     */
    public Iterable<class_265> method_20812(class_1297 entity, class_238 box) {
        List<class_265> shapes = new ArrayList<>();
        synchronized (blocks) {
            for (Map.Entry<BlockPos, class_265> block : blocks.entrySet()) {
                BlockPos pos = block.getKey();
                class_265 placed = block.getValue().offset(pos.x(), pos.y(), pos.z());
                if (placed.intersects(box))
                    shapes.add(placed);
            }
        }
        return shapes;
    }

    /** getTime: ticks the world has run. */
    public long method_8510() {
        return time;
    }

    /**
     * playSound at a position, heard on this client only: the stand-in keeps it (see
     * {@link #playedSounds()}).
     */
    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch,
            boolean useDistance) {
        sounds.add(new PlayedSound(sound, category, new class_243(x, y, z), volume, pitch, useDistance));
    }

    // ---- stand-in entry points ----

    /** Stand-in: a full block at x, y, z. */
    public void setBlock(int x, int y, int z) {
        setBlock(x, y, z, class_265.fullCube());
    }

    /** Stand-in: a block at x, y, z with a collision shape in block-local coordinates (0..1). */
    public void setBlock(int x, int y, int z, class_265 shape) {
        synchronized (blocks) {
            blocks.put(new BlockPos(x, y, z), shape);
        }
    }

    /** Stand-in: advances the world time by one tick. */
    public void tickTime() {
        time++;
    }

    /** Stand-in: every sound played into this world, oldest first. */
    public List<PlayedSound> playedSounds() {
        synchronized (sounds) {
            return List.copyOf(sounds);
        }
    }

    /** Stand-in: one sound played into the world. */
    public record PlayedSound(class_3414 sound, class_3419 category, class_243 position, float volume, float pitch,
            boolean useDistance) {
        /** The sound event's id. */
        public class_2960 id() {
            return sound.id();
        }
    }

    private record BlockPos(int x, int y, int z) {
    }
}
