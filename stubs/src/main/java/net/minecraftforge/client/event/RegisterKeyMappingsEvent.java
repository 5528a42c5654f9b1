// Stand-in for Forge 47 RegisterKeyMappingsEvent: only the members Brimstep calls, plain and real.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.eventbus.api.Event;

// Registered key mappings join the client's options.
public class RegisterKeyMappingsEvent extends Event {

    public void register(KeyMapping key) {
        Minecraft.getInstance().f_91066_.keyMappings.add(key);
    }
}
