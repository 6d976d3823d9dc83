// Stand-in for Fabric API's SimpleSynchronousResourceReloadListener (not Fabric's code): an
// identified listener whose reload runs at once with the resource manager.
package net.fabricmc.fabric.api.resource;

import net.minecraft.class_4013;

public interface SimpleSynchronousResourceReloadListener extends IdentifiableResourceReloadListener, class_4013 {
}
