// Stand-in for Minecraft 1.20.1 ServerPlayerGameMode: how the server carries out a player's clicks.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

// Each click first goes to Forge's PlayerInteractEvent; a cancelled event answers with its cancellation result.
public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    // Right-click with the stack in hand: the item's use, which may start holding it in use.
    public InteractionResult useItem(InteractionHand hand) {
        if (player.m_5833_()) {
            return InteractionResult.PASS;
        }
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return event.getCancellationResult();
        }
        ItemStack stack = player.m_21120_(hand);
        InteractionResultHolder<ItemStack> result = stack.m_41720_().m_7203_(player.m_9236_(), player, hand);
        if (result.getObject() != stack) {
            player.m_21008_(hand, result.getObject());
        }
        return result.getResult();
    }

    // Right-click on a block; the stand-in's blocks have no use of their own.
    public InteractionResult useItemOn(InteractionHand hand, BlockHitResult hit) {
        if (player.m_5833_()) {
            return InteractionResult.PASS;
        }
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, hit.m_82425_(), hit);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return event.getCancellationResult();
        }
        return InteractionResult.PASS;
    }

    // Right-click on an entity (or a part of one) at `location`: the specific event first, then the general one.
    public InteractionResult interact(Entity target, InteractionHand hand, Vec3 location) {
        if (player.m_5833_()) {
            return InteractionResult.PASS;
        }
        PlayerInteractEvent.EntityInteractSpecific specific = new PlayerInteractEvent.EntityInteractSpecific(
                player, hand, target, location.m_82546_(target.m_20182_()));
        if (MinecraftForge.EVENT_BUS.post(specific)) {
            return specific.getCancellationResult();
        }
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(player, hand, target);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return event.getCancellationResult();
        }
        return InteractionResult.PASS;
    }

    // Digging at a block for `ticks` ticks: a creative player breaks it at once; otherwise each tick adds
    // BreakSpeed's speed / hardness / 30 and the block breaks at 1. Returns whether it broke.
    public boolean digBlock(BlockPos pos, Direction face, int ticks) {
        ServerLevel level = player.m_284548_();
        BlockState state = level.m_8055_(pos);
        if (player.m_5833_() || state.m_60795_()) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, face))) {
            return false;
        }
        if (!player.m_7500_()) {
            float hardness = state.m_60800_(level, pos);
            if (hardness < 0.0F) {
                return false;
            }
            float progress = 0.0F;
            for (int tick = 0; tick < ticks && progress < 1.0F; tick++) {
                PlayerEvent.BreakSpeed speed = new PlayerEvent.BreakSpeed(player, state, 1.0F, pos);
                float newSpeed = MinecraftForge.EVENT_BUS.post(speed) ? 0.0F : speed.getNewSpeed();
                if (newSpeed > 0.0F) {
                    progress += hardness == 0.0F ? 1.0F : newSpeed / hardness / 30.0F;
                }
            }
            if (progress < 1.0F) {
                return false;
            }
        }
        return level.m_46953_(pos, false, player);
    }
}
