package com.velradex.votiverpequipments.api;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Starts as an empty list, so a newly constructed instance never holds a null list.
 */
@Data
@NoArgsConstructor
public class ModelPacketData {
    private List<ModelPacket> models = new ArrayList<>();
}
