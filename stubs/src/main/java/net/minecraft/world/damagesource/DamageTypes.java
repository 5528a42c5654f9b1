// Stand-in for Minecraft 1.20.1 DamageTypes: the vanilla damage types the stand-in deals.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds DamageType objects themselves, where Minecraft's DamageTypes holds only resource keys that
 * are resolved through the damage type registry.
 */
public final class DamageTypes {
    public static final DamageType GENERIC = create("generic", "generic");
    public static final DamageType FALL = create("fall", "fall");
    public static final DamageType PLAYER_ATTACK = create("player_attack", "player");
    public static final DamageType MOB_ATTACK = create("mob_attack", "mob");
    public static final DamageType ARROW = create("arrow", "arrow");
    public static final DamageType EXPLOSION = create("explosion", "explosion");
    public static final DamageType PLAYER_EXPLOSION = create("player_explosion", "explosion.player");

    private DamageTypes() {
    }

    private static DamageType create(String path, String msgId) {
        return new DamageType(new ResourceLocation("minecraft", path), msgId);
    }
}
