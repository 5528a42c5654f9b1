// Stand-in for Minecraft 1.20.1 KeyMapping: only the members Brimstep calls, plain and real.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

// A test presses keys with press()/release(): each press queues one click and holds the key down.
public class KeyMapping {
    private final String name;
    private final String category;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public void press() {
        down = true;
        clickCount++;
    }

    public void release() {
        down = false;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public boolean isDown() {
        return down;
    }
}
