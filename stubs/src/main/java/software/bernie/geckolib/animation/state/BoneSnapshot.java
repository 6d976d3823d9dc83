// Stand-in for GeckoLib's BoneSnapshot (not GeckoLib's code): a copy of a bone's pose (rotation,
// position, scale) at one moment, used as the start of a transition.
package software.bernie.geckolib.animation.state;

import software.bernie.geckolib.cache.object.GeoBone;

public class BoneSnapshot {
    private final String boneName;
    private final float rotX, rotY, rotZ;
    private final float posX, posY, posZ;
    private final float scaleX, scaleY, scaleZ;

    public BoneSnapshot(GeoBone bone) {
        this.boneName = bone.getName();
        this.rotX = bone.getRotX();
        this.rotY = bone.getRotY();
        this.rotZ = bone.getRotZ();
        this.posX = bone.getPosX();
        this.posY = bone.getPosY();
        this.posZ = bone.getPosZ();
        this.scaleX = bone.getScaleX();
        this.scaleY = bone.getScaleY();
        this.scaleZ = bone.getScaleZ();
    }

    public float getRotX() { return this.rotX; }
    public float getRotY() { return this.rotY; }
    public float getRotZ() { return this.rotZ; }
    public float getPosX() { return this.posX; }
    public float getPosY() { return this.posY; }
    public float getPosZ() { return this.posZ; }
    public float getScaleX() { return this.scaleX; }
    public float getScaleY() { return this.scaleY; }
    public float getScaleZ() { return this.scaleZ; }
}
