// Stand-in for Minecraft 1.20.1 ItemEntity: only the members Brimstep calls, plain and real.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(EntityType.f_20461_, level);
        m_6034_(x, y, z);
        this.item = item;
    }

    public ItemStack m_32055_() {
        return item;
    }

    public void m_32010_(int ticks) {
        pickupDelay = ticks;
    }

    public void m_32061_() {
        pickupDelay = 0;
    }

    @Override
    public void tick() {
        super.tick();
        // Minecraft leaves a delay of 32767 untouched, so such an item is never collectable there,
        // while here any positive delay runs out.
        if (pickupDelay > 0) {
            pickupDelay--;
        }
    }

    // A player touching the item picks it up unless Forge's EntityItemPickupEvent is cancelled.
    public void m_6123_(Player player) {
        if (m_9236_().m_5776_() || pickupDelay > 0 || m_213877_()) {
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new EntityItemPickupEvent(player, this))) {
            return;
        }
        if (player.m_150109_().m_36054_(item)) {
            m_146870_();
        }
    }
}
