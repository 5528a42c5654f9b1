/*
 * Unlocks a player's teleport capability through two overrides. m_7203_ returns m_19100_ once the
 * capability reports unlocked; otherwise it calls m_6672_ on the hand and returns m_19096_.
 * m_5922_, for a server-side player, sets the unlocked flag, sends the serialized capability to
 * that player's client, plays two sounds at the player and fires a criteria trigger. Outside that
 * server branch, any Player still reaches the m_41774_(1) call unless f_35937_ on m_150110_() is
 * set.
 */
package com.yourname.brimstep.item;

import com.yourname.brimstep.capability.TeleportCapability;
import com.yourname.brimstep.capability.TeleportCapabilityProvider;
import com.yourname.brimstep.network.ClientboundTeleportSyncPacket;
import com.yourname.brimstep.network.ModNetworking;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.util.LazyOptional;

public class DimensionalLensItem extends Item {

    public DimensionalLensItem(Properties properties) {
        super(properties);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // The same value of 32 is returned for every stack, whatever its contents.
        return 32;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack itemstack = player.m_21120_(hand);
        // The capability may be absent. Then the unlocked check is skipped and the code goes on to
        // m_6672_, so a player without the capability is never turned away here.
        LazyOptional<TeleportCapability> capOpt = player.getCapability(TeleportCapabilityProvider.TELEPORT_CAP);
        
        // Check if already unlocked
        if (capOpt.isPresent() && capOpt.orElse(null).isUnlocked()) {
            return InteractionResultHolder.m_19100_(itemstack);
        }

        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(itemstack);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        if (entity instanceof Player player) {
            if (player instanceof ServerPlayer serverPlayer) {
                // ifPresent makes the whole unlock sequence do nothing when the capability is
                // missing, including the sync packet, the sounds and the trigger.
                serverPlayer.getCapability(TeleportCapabilityProvider.TELEPORT_CAP).ifPresent(cap -> {
                    cap.setUnlocked(true);
                    // The packet carries the full serialized capability, not just the flag, so
                    // ClientPacketHandler.handleSync replaces the client's whole copy with the
                    // server's state.
                    ModNetworking.sendToPlayer(new ClientboundTeleportSyncPacket(cap.serializeNBT()), serverPlayer);
                    
                    level.m_6263_(null, serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_(), 
                            SoundEvents.f_11897_, SoundSource.PLAYERS, 1.5F, 0.8F);
                    level.m_6263_(null, serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_(), 
                            SoundEvents.f_11736_, SoundSource.PLAYERS, 1.2F, 1.2F);
                    
                    // The trigger receives the stack before the m_41774_ call below, because this
                    // lambda runs first.
                    CriteriaTriggers.f_10592_.m_23682_(serverPlayer, stack);
                });
            }
            // This check sits outside the ServerPlayer branch, so client-side players reach the
            // same m_41774_ call.
            if (!player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
        }
        return stack;
    }
}
