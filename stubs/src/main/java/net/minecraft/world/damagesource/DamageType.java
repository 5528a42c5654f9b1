// Stand-in for Minecraft 1.20.1 DamageType: only the members Brimstep calls, plain and real.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceLocation;

// A damage type with its registry id (what damage_type tags list) and message id.
public class DamageType {
    private final ResourceLocation id;
    private final String msgId;

    public DamageType(ResourceLocation id, String msgId) {
        this.id = id;
        this.msgId = msgId;
    }

    public ResourceLocation id() {
        return id;
    }

    public String msgId() {
        return msgId;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
