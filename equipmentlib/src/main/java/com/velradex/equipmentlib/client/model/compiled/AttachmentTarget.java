package com.velradex.equipmentlib.client.model.compiled;

/**
 * Biped model parts a display item is attached to.
 */
public enum AttachmentTarget {
    HEAD,
    BODY,
    RIGHT_ARM,
    LEFT_ARM,
    RIGHT_LEG,
    LEFT_LEG
}
