package com.velradex.votiverpequipments.api;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * One model of a packet: the player it is for, the mod and item name, and the animations to play.
 * Gson fills it; a missing "animations" key keeps the empty list.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
public class ModelPacket {
    private UUID uuid;
    private String mod;
    private String name;
    private List<String> animations = new ArrayList<>();
}
