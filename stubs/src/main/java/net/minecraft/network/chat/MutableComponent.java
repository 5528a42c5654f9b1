// Stand-in for Minecraft 1.20.1 MutableComponent: only the members Brimstep calls, plain and real.
package net.minecraft.network.chat;

public class MutableComponent implements Component {
    private final String text;
    private final boolean translatable;

    MutableComponent(String text, boolean translatable) {
        this.text = text;
        this.translatable = translatable;
    }

    // No language is loaded in the stand-in, so a translatable component reads as its key.
    @Override
    public String getString() {
        return text;
    }

    @Override
    public String toString() {
        return translatable ? "translation{key='" + text + "'}" : "literal{" + text + "}";
    }
}
