// Stand-in for Minecraft 1.20.1 Options: the client settings the mod and the host read.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    public boolean f_92062_;
    public int fov = 70;
    public final List<KeyMapping> keyMappings = new ArrayList<>();
}
