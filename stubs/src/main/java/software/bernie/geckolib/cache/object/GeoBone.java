// Stand-in for GeckoLib's GeoBone (not GeckoLib's code): a named bone of the model tree with its
// parent, children, cubes, pivot (pixels), its rest rotation from the file and its current pose
// (rotation in radians, position offset in pixels, scale) that animations set.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class GeoBone {
    private final @Nullable GeoBone parent;
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private final List<GeoCube> cubes = new ArrayList<>();

    private final float pivotX, pivotY, pivotZ;
    private final float restRotX, restRotY, restRotZ;

    private float rotX, rotY, rotZ;
    private float posX, posY, posZ;
    private float scaleX = 1, scaleY = 1, scaleZ = 1;
    private boolean hidden;
    private boolean childrenHidden;

    public GeoBone(@Nullable GeoBone parent, String name, float pivotX, float pivotY, float pivotZ,
                   float rotX, float rotY, float rotZ) {
        this.parent = parent;
        this.name = name;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
        this.restRotX = rotX;
        this.restRotY = rotY;
        this.restRotZ = rotZ;
        resetToRest();
    }

    /** Back to the pose of the file: rest rotation, no offset, unit scale. */
    public void resetToRest() {
        this.rotX = this.restRotX;
        this.rotY = this.restRotY;
        this.rotZ = this.restRotZ;
        this.posX = this.posY = this.posZ = 0;
        this.scaleX = this.scaleY = this.scaleZ = 1;
    }

    public @Nullable GeoBone getParent() { return this.parent; }
    public String getName() { return this.name; }
    /** The live list of child bones. */
    public List<GeoBone> getChildBones() { return this.children; }
    /** The live list of cubes. */
    public List<GeoCube> getCubes() { return this.cubes; }

    public float getPivotX() { return this.pivotX; }
    public float getPivotY() { return this.pivotY; }
    public float getPivotZ() { return this.pivotZ; }

    public float getRestRotX() { return this.restRotX; }
    public float getRestRotY() { return this.restRotY; }
    public float getRestRotZ() { return this.restRotZ; }

    public float getRotX() { return this.rotX; }
    public float getRotY() { return this.rotY; }
    public float getRotZ() { return this.rotZ; }
    public void setRotX(float value) { this.rotX = value; }
    public void setRotY(float value) { this.rotY = value; }
    public void setRotZ(float value) { this.rotZ = value; }

    public float getPosX() { return this.posX; }
    public float getPosY() { return this.posY; }
    public float getPosZ() { return this.posZ; }
    public void setPosX(float value) { this.posX = value; }
    public void setPosY(float value) { this.posY = value; }
    public void setPosZ(float value) { this.posZ = value; }

    public float getScaleX() { return this.scaleX; }
    public float getScaleY() { return this.scaleY; }
    public float getScaleZ() { return this.scaleZ; }
    public void setScaleX(float value) { this.scaleX = value; }
    public void setScaleY(float value) { this.scaleY = value; }
    public void setScaleZ(float value) { this.scaleZ = value; }

    public boolean isHidden() { return this.hidden; }
    public boolean isHidingChildren() { return this.childrenHidden; }

    @Override
    public String toString() {
        return "GeoBone{" + this.name + "}";
    }
}
