// Stand-in for Minecraft's PlayerEntity (not the game's code): a living entity of the player type
// with the UUID of its profile, an inventory whose selected hotbar slot and off-hand slot are the
// hands, and the attack cooldown: ticks since the last attack measured against
// the attack-speed attribute. (getAttributeValue and swingHand are inherited, not declared here.)
package net.minecraft;

import java.util.UUID;

public abstract class class_1657 extends class_1309 {
    private final class_1661 inventory = new class_1661();
    private int lastAttackedTicks;
    private class_1799 lastMainHand = class_1799.field_8037;

    protected class_1657(class_1937 world, UUID uuid) {
        super(class_1299.PLAYER, world);
        setUuid(uuid);
    }

    /** getInventory */
    public class_1661 method_31548() {
        return inventory;
    }

    /** The hands are the inventory's selected hotbar slot and its off-hand slot. */
    @Override
    public class_1799 method_6118(class_1304 slot) {
        if (slot == class_1304.field_6173)
            return inventory.getMainHandStack();
        if (slot == class_1304.field_6171)
            return inventory.getOffHandStack();
        return super.method_6118(slot);
    }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) {
        if (slot == class_1304.field_6173)
            inventory.setMainHandStack(stack);
        else if (slot == class_1304.field_6171)
            inventory.setOffHandStack(stack);
        else
            super.method_5673(slot, stack);
    }

    /** isUsingSpyglass: the stand-in game has no item use. */
    public boolean method_31550() {
        return false;
    }

    @Override
    public boolean method_7325() {
        return false;
    }

    /**
     * getAttackCooldownProgress: 0 right after an attack, 1 once a full attack-speed period has
     * passed; {@code baseTime} is added to the ticks since the attack.
     */
    public float method_7261(float baseTime) {
        float ticksPerAttack = (float) (20.0 / method_26825(class_5134.field_23723));
        return class_3532.method_15363((lastAttackedTicks + baseTime) / ticksPerAttack, 0f, 1f);
    }

    /** Stand-in name: an attack (or a missed swing) restarts the cooldown. */
    public void resetLastAttackedTicks() {
        lastAttackedTicks = 0;
    }

    /** One tick: the living tick, then the cooldown grows; a changed main-hand stack restarts it. */
    @Override
    public void tick() {
        super.tick();
        lastAttackedTicks++;
        class_1799 mainHand = method_6047();
        if (mainHand != lastMainHand) {
            lastMainHand = mainHand;
            lastAttackedTicks = 0;
        }
    }
}
