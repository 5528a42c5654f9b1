// Stand-in for Minecraft 1.20.1 LogUtils: only the members Brimstep calls, plain and real.
package com.mojang.logging;

public class LogUtils {
}
