/*
 * Builds a Forge client config spec holding one enum setting, shaderEffects, under a "client"
 * section, defaulting to AUTO.
 */
package com.yourname.brimstep.config;

import net.minecraftforge.common.ForgeConfigSpec;

public final class BrimstepClientConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.EnumValue<ShaderEffects> SHADER_EFFECTS;

    public enum ShaderEffects {
        AUTO,
        ON,
        OFF
    }

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        // The push and the pop bracket the section, so the key resolves as client.shaderEffects.
        builder.push("client");
        SHADER_EFFECTS = builder.comment(
                "Phase 2 cinematic shader effects. AUTO disables itself when Iris/Oculus is present.")
                .defineEnum("shaderEffects", ShaderEffects.AUTO);
        builder.pop();
        // SPEC is built after the value is defined, so it includes SHADER_EFFECTS.
        SPEC = builder.build();
    }

    private BrimstepClientConfig() {
    }
}
