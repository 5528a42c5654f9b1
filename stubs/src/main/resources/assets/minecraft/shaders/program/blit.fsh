// Stand-in for Minecraft 1.20.1 blit.fsh: copies the input image.
#version 150

uniform sampler2D DiffuseSampler;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    fragColor = texture(DiffuseSampler, texCoord);
}
