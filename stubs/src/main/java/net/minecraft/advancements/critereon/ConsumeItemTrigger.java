// Stand-in for Minecraft 1.20.1 ConsumeItemTrigger: only the members Brimstep calls, plain and real.
package net.minecraft.advancements.critereon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class ConsumeItemTrigger {
    private final List<Fired> fired = Collections.synchronizedList(new ArrayList<>());

    public void m_23682_(ServerPlayer player, ItemStack stack) {
        fired.add(new Fired(player, stack));
    }

    // Host helper: every trigger call so far, oldest first.
    public List<Fired> fired() {
        return List.copyOf(fired);
    }

    public record Fired(ServerPlayer player, ItemStack stack) {
    }
}
