#version 150

uniform sampler2D DiffuseSampler;
uniform float FoyerStrength;
uniform float FoyerPulse;

in vec2 texCoord;

out vec4 fragColor;

// Pass-through: the uniforms are declared for the handler; the image is copied unchanged.
void main() {
    fragColor = texture(DiffuseSampler, texCoord);
}
