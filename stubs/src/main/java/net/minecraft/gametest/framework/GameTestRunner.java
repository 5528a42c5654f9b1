// Stand-in for the Minecraft 1.20.1 game test runner: the host runs a @GameTestHolder class's tests.
package net.minecraft.gametest.framework;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

// Runs each @GameTest method in a fresh server's Overworld, inside its template placed at ORIGIN, with the
// mods loaded as in a running game (no client needed).
public final class GameTestRunner {
    public static final BlockPos ORIGIN = new BlockPos(0, 0, 0);
    // The structure templates the host has: name -> size (all air).
    private static final Map<String, BlockPos> EMPTY_TEMPLATES = Map.of("minecraft:empty_3x3x3", new BlockPos(3, 3, 3));

    private GameTestRunner() {
    }

    public record Result(String name, boolean passed, String message) {
    }

    public static List<Result> runTests(Class<?> holderClass) {
        GameTestHolder holder = holderClass.getAnnotation(GameTestHolder.class);
        if (holder == null) {
            throw new IllegalArgumentException(holderClass.getName() + " is not a @GameTestHolder");
        }
        ModLoader.loadMods();
        List<Method> methods = new ArrayList<>();
        for (Method method : holderClass.getDeclaredMethods()) {
            if (method.isAnnotationPresent(GameTest.class)) {
                methods.add(method);
            }
        }
        methods.sort(Comparator.comparing(Method::getName));
        List<Result> results = new ArrayList<>();
        for (Method method : methods) {
            results.add(run(holder, holderClass, method));
        }
        return results;
    }

    private static Result run(GameTestHolder holder, Class<?> holderClass, Method method) {
        String name = method.getName();
        if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1
                || method.getParameterTypes()[0] != GameTestHelper.class) {
            return new Result(name, false, "A @GameTest must be static and take a GameTestHelper");
        }
        String template = templateName(holder, holderClass, method);
        // Only this built-in all-air template resolves, whereas Minecraft loads the named
        // structure from its template files.
        BlockPos size = EMPTY_TEMPLATES.get(template);
        if (size == null) {
            return new Result(name, false, "Missing test structure " + template);
        }

        ServerLevel level = new MinecraftServer().overworld();
        for (int x = 0; x < size.m_123341_(); x++) {
            for (int y = 0; y < size.m_123342_(); y++) {
                for (int z = 0; z < size.m_123343_(); z++) {
                    level.m_7731_(ORIGIN.m_7918_(x, y, z), Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
        GameTestHelper helper = new GameTestHelper(level, ORIGIN);
        try {
            method.setAccessible(true);
            method.invoke(null, helper);
        } catch (InvocationTargetException e) {
            return new Result(name, false, "Threw " + e.getCause());
        } catch (IllegalAccessException e) {
            return new Result(name, false, "Could not run: " + e);
        }
        if (helper.getFailure() != null) {
            return new Result(name, false, helper.getFailure());
        }
        // The test has to call succeed before its method returns; Minecraft keeps ticking a test
        // until it succeeds or times out.
        if (!helper.hasSucceeded()) {
            return new Result(name, false, "Ended without calling succeed");
        }
        return new Result(name, true, "");
    }

    private static String templateName(GameTestHolder holder, Class<?> holderClass, Method method) {
        GameTest test = method.getAnnotation(GameTest.class);
        PrefixGameTestTemplate prefix = method.getAnnotation(PrefixGameTestTemplate.class);
        if (prefix == null) {
            prefix = holderClass.getAnnotation(PrefixGameTestTemplate.class);
        }
        String namespace = test.templateNamespace().isEmpty() ? holder.value() : test.templateNamespace();
        String path = prefix == null || prefix.value()
                ? holderClass.getSimpleName().toLowerCase(Locale.ROOT) + "." + test.m_177046_()
                : test.m_177046_();
        return namespace + ":" + path;
    }
}
