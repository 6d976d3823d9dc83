// Stand-in for Minecraft's Entity (not the game's code): type, world, UUID, network id, position
// and look with their values at the previous tick, age, and the plain flags the client reads.
// A position set between two ticks counts as the movement of the next tick: frames drawn after
// that tick interpolate from the position of the tick before.
package net.minecraft;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final class_1299<?> type;
    private final class_1937 world;
    private final int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    /** Position at the previous tick (interpolation start) and at the last tick. */
    private double prevX;
    private double prevY;
    private double prevZ;
    private double tickX;
    private double tickY;
    private double tickZ;
    /** Degrees: yaw 0 looks toward +z, 90 toward -x; pitch positive looks down. */
    private float yaw;
    private float pitch;
    private float prevYaw;
    private float tickYaw;
    private float tickPitch;
    /** prevPitch: the pitch at the previous tick. */
    public float field_6004;
    /** Ticks lived. */
    public int field_6012;

    protected class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    public UUID method_5667() {
        return uuid;
    }

    /** getUuidAsString */
    public String method_5845() {
        return uuid.toString();
    }

    public int method_5628() {
        return id;
    }

    public class_1937 method_37908() {
        return world;
    }

    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    /** getLerpedPos: the position between the previous tick and now. */
    public class_243 method_30950(float tickDelta) {
        return new class_243(prevX + (x - prevX) * tickDelta, prevY + (y - prevY) * tickDelta, prevZ + (z - prevZ) * tickDelta);
    }

    /** getPitch */
    public float method_36455() {
        return pitch;
    }

    /** getRotationVec: the unit look vector, between the previous tick's look and now. */
    public class_243 method_5828(float tickDelta) {
        float lookPitch = field_6004 + (pitch - field_6004) * tickDelta;
        float lookYaw = prevYaw + (yaw - prevYaw) * tickDelta;
        double pitchRadians = Math.toRadians(lookPitch);
        double yawRadians = Math.toRadians(lookYaw);
        double horizontal = Math.cos(pitchRadians);
        return new class_243(-Math.sin(yawRadians) * horizontal, -Math.sin(pitchRadians), Math.cos(yawRadians) * horizontal);
    }

    /** getBoundingBox: the type's box standing at the position. */
    public class_238 method_5829() {
        double halfWidth = type.width() / 2.0;
        return new class_238(x - halfWidth, y, z - halfWidth, x + halfWidth, y + type.height(), z + halfWidth);
    }

    /** getStandingEyeHeight */
    public float method_5751() {
        return type.eyeHeight();
    }

    /** hasVehicle: the stand-in world has nothing to ride. */
    public boolean method_5765() {
        return false;
    }

    /** isInvisible */
    public boolean method_5767() {
        return false;
    }

    /** isAlive */
    public boolean method_5805() {
        return true;
    }

    /** isSpectator: only players can be. */
    public boolean method_7325() {
        return false;
    }

    /** Stand-in: the entity's type. */
    public class_1299<?> type() {
        return type;
    }

    /** Stand-in setter (the game sets it from the spawn data). */
    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    /** Stand-in setter: moves the entity; the move belongs to the next tick. */
    public void setPosition(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Stand-in: puts the entity at a place with no movement and no turn (previous and last-tick
     * position and look become the current ones).
     */
    public void teleport(double x, double y, double z) {
        setPosition(x, y, z);
        prevX = tickX = x;
        prevY = tickY = y;
        prevZ = tickZ = z;
        prevYaw = tickYaw = yaw;
        field_6004 = tickPitch = pitch;
    }

    /** Stand-in accessor: yaw in degrees. */
    public float getYaw() {
        return yaw;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /** One game tick: what changed since the last tick becomes this tick's movement; age grows. */
    public void tick() {
        prevX = tickX;
        prevY = tickY;
        prevZ = tickZ;
        tickX = x;
        tickY = y;
        tickZ = z;
        prevYaw = tickYaw;
        field_6004 = tickPitch;
        tickYaw = yaw;
        tickPitch = pitch;
        field_6012++;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + type + " #" + id + " " + uuid + "]";
    }
}
