/*
 * Applies the velocity mode from the player's teleport capability to knockback and falls, only
 * while the capability is unlocked. In CANCEL mode knockback strength is zeroed. In CARRY mode a
 * fall of more than 3 blocks is cancelled, and its distance is converted into horizontal speed
 * along the look direction.
 */
package com.yourname.brimstep.event;

import com.yourname.brimstep.capability.TeleportCapability;
import com.yourname.brimstep.capability.TeleportCapabilityProvider;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Velocity handling for knockback and falls, driven by the player's velocity mode
@Mod.EventBusSubscriber(modid = "brimstep")
public class PhysicsVectorEvents {
    @SubscribeEvent
    public static void onKnockback(LivingKnockBackEvent event) {
        if (event.getEntity() instanceof Player player) {
            player.getCapability(TeleportCapabilityProvider.TELEPORT_CAP).ifPresent(cap -> {
                if (cap.isUnlocked() && cap.getVelocityMode() == TeleportCapability.VelocityMode.CANCEL) {
                    // Nullify velocity by resetting strength
                    event.setStrength(0.0F);
                }
            });
        }
    }

    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        if (event.getEntity() instanceof Player player) {
            player.getCapability(TeleportCapabilityProvider.TELEPORT_CAP).ifPresent(cap -> {
                if (!cap.isUnlocked() || cap.getVelocityMode() != TeleportCapability.VelocityMode.CARRY) return;

                float distance = event.getDistance();
                // Falls of 3 or less pass through unchanged.
                if (distance <= 3.0f) return;

                event.setCanceled(true);

                Vec3 look = player.m_20154_();
                // Speed grows by 0.15 per block and is capped at 2.5: a 10-block fall gives 1.5,
                // and anything from about 16.7 blocks gives 2.5.
                double speed = Math.min(2.5, distance * 0.15);
                double length = Math.sqrt((look.f_82479_ * look.f_82479_) + (look.f_82481_ * look.f_82481_));
                // Keeps only the horizontal part of the look vector, normalized. When looking
                // almost straight up or down, the original vector is kept, so the launch then
                // points mostly vertically.
                if (length > 0.0001D) {
                    look = new Vec3(look.f_82479_ / length, 0.0D, look.f_82481_ / length);
                }

                player.m_20256_(look.m_82490_(speed));
                player.f_19864_ = true;

                // Particles are sent only when the player is in a server-side level.
                if (player.m_9236_() instanceof ServerLevel serverLevel) {
                    serverLevel.m_8767_(ParticleTypes.f_235902_, player.m_20185_(), player.m_20186_(), player.m_20189_(), 1, 0, 0, 0, 0);
                }
            });
        }
    }
}
