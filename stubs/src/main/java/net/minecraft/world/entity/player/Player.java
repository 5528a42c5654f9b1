// Stand-in for Minecraft 1.20.1 Player: only the members Brimstep calls, plain and real.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    public int f_36079_;
    // What reached this player's screen: chat and action-bar messages, and sounds played to it alone.
    private final List<Component> messages = new ArrayList<>();
    private final List<SoundEvent> notifySounds = new ArrayList<>();

    protected Player(Level level, UUID uuid, String name) {
        super(EntityType.f_20532_, level);
        this.uuid = uuid;
        this.name = name;
    }

    @Override
    public Component m_5446_() {
        return Component.m_237113_(name);
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public Abilities m_150110_() {
        return abilities;
    }

    public void m_6885_() {
    }

    public boolean m_7500_() {
        return abilities.f_35937_;
    }

    public boolean m_7099_(Player other) {
        // Always true here; Minecraft says no for teammates when their team turns friendly fire
        // off.
        return true;
    }

    public void m_5661_(Component message, boolean actionBar) {
        // The action-bar flag is ignored and nothing is sent; the message is only recorded.
        messages.add(message);
    }

    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
        notifySounds.add(sound);
    }

    public List<Component> getReceivedMessages() {
        return messages;
    }

    public List<SoundEvent> getNotifySounds() {
        return notifySounds;
    }

    public void m_6756_(int amount) {
        f_36079_ += amount;
    }

    // Melee: Forge's AttackEntityEvent first; a bare attack deals the base 1 damage.
    public void m_5706_(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) {
            return;
        }
        // Unlike Minecraft, held weapons, attack cooldown, critical hits, enchantments and
        // sweeping never change this damage.
        target.m_6469_(m_269291_().m_269075_(this), 1.0F);
    }

    public boolean canBeHitByProjectile() {
        return !m_5833_() && super.canBeHitByProjectile();
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        // Unlike Minecraft, invulnerability here also blocks damage tagged to bypass it, such as
        // the void, and the damage game rules are not checked.
        return super.m_6673_(source) || abilities.f_35934_;
    }

    @Override
    public float m_20192_() {
        return m_6144_() ? 1.27F : 1.62F;
    }

    @Override
    public Iterable<ItemStack> m_6168_() {
        return List.of(inventory.m_8020_(36), inventory.m_8020_(37), inventory.m_8020_(38), inventory.m_8020_(39));
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return inventory.m_8020_(slotIndex(slot));
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        inventory.m_6836_(slotIndex(slot), stack);
    }

    private int slotIndex(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.f_35977_;
            case OFFHAND -> 40;
            case FEET -> 36;
            case LEGS -> 37;
            case CHEST -> 38;
            case HEAD -> 39;
        };
    }

    @Override
    public HumanoidArm m_5737_() {
        return HumanoidArm.RIGHT;
    }

    @Override
    public void tick() {
        super.tick();
        if (m_9236_().m_5776_() || !m_6084_()) {
            return;
        }
        // Spectators pick up items and orbs here too, unlike Minecraft.
        for (Entity touched : m_9236_().m_6249_(this, m_20191_().m_82377_(1.0D, 0.5D, 1.0D), entity -> !entity.m_213877_())) {
            if (touched instanceof ItemEntity item) {
                item.m_6123_(this);
            } else if (touched instanceof ExperienceOrb orb) {
                orb.m_6123_(this);
            }
        }
    }

    // A dead player stays in the level until it respawns.
    @Override
    protected void m_6153_() {
        f_20919_++;
    }

    @Override
    protected double gravity() {
        return abilities.f_35935_ ? 0.0D : super.gravity();
    }

    @Override
    protected void checkFallDamage(double dy) {
        if (abilities.f_35935_) {
            m_183634_();
            return;
        }
        super.checkFallDamage(dy);
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        if (abilities.f_35936_) {
            return false;
        }
        return super.m_142535_(distance, multiplier, source);
    }
}
