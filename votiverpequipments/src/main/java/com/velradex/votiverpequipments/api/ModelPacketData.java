/*
 * Holds one equipment snapshot parsed from JSON by Gson: the model entries, the player they
 * describe, and a version that handle compares to drop out-of-order snapshots.
 */
package com.velradex.votiverpequipments.api;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
public class ModelPacketData {
    private List<ModelPacket> models = new ArrayList<>();

    private UUID subjectUuid;
    private long version;
}
