// Stand-in for Forge 47 ModLoadingContext: the mod being constructed and the configs it registers.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private final List<ModConfig> configs = new ArrayList<>();
    private String activeModId;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.add(new ModConfig(type, spec, activeModId));
    }

    /**
     * Gives null before any mod id is set here, unlike Forge, which gives "minecraft".
     */
    public String getActiveNamespace() {
        return activeModId;
    }

    void setActiveModId(String modId) {
        activeModId = modId;
    }

    public List<ModConfig> getConfigs() {
        return List.copyOf(configs);
    }
}
