// Stand-in for Minecraft 1.20.1 Uniform: a shader uniform that keeps the floats set on it.
package com.mojang.blaze3d.shaders;

public class Uniform extends AbstractUniform {
    private final float[] values;

    public Uniform(float[] values) {
        this.values = values;
    }

    public float[] getValues() {
        return values;
    }

    @Override
    public void m_5985_(float value) {
        values[0] = value;
    }
}
