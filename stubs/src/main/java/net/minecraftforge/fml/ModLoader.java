// Stand-in for FML's mod loading: finds the @Mod class, constructs it, wires its subscribers, fires loading events.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

public class ModLoader {
    // The packages scanned for @Mod and @Mod.EventBusSubscriber classes.
    private static final String SCAN_ROOT = "com/yourname";

    public record LoadedMod(String modId, Object instance, IEventBus modEventBus, List<Class<?>> subscribers) {
    }

    private static List<LoadedMod> mods;

    // Loads the mods once per JVM; later calls return what was loaded.
    public static synchronized List<LoadedMod> loadMods() {
        if (mods != null) {
            return mods;
        }
        List<Class<?>> classes = scanClasses();
        List<LoadedMod> loaded = new ArrayList<>();
        for (Class<?> modClass : classes) {
            Mod mod = modClass.getAnnotation(Mod.class);
            if (mod != null) {
                loaded.add(constructMod(mod.value(), modClass, classes));
            }
        }
        mods = Collections.unmodifiableList(loaded);

        for (LoadedMod mod : mods) {
            for (ForgeRegistry<?> registry : List.copyOf(ForgeRegistries.all())) {
                postTo(mod, new RegisterEvent(registry));
            }
        }
        for (LoadedMod mod : mods) {
            postTo(mod, new RegisterCapabilitiesEvent());
        }
        // Each config takes its defaults here, with no config file read and no
        // ModConfigEvent.Loading posted, unlike FML.
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            config.getSpec().loadDefaults();
        }
        // No setup events such as FMLCommonSetupEvent or FMLClientSetupEvent are posted here,
        // unlike FML, so listeners for them never run.
        for (LoadedMod mod : mods) {
            postTo(mod, new RegisterKeyMappingsEvent());
            postTo(mod, new RegisterGuiOverlaysEvent());
            postTo(mod, new RegisterParticleProvidersEvent());
        }
        return mods;
    }

    // Mod bus events run with their mod active, as names registered during them take its namespace.
    private static void postTo(LoadedMod mod, Event event) {
        ModLoadingContext.get().setActiveModId(mod.modId());
        mod.modEventBus().post(event);
        ModLoadingContext.get().setActiveModId(null);
    }

    private static LoadedMod constructMod(String modId, Class<?> modClass, List<Class<?>> classes) {
        IEventBus modEventBus = new EventBus();
        FMLJavaModLoadingContext.setCurrent(new FMLJavaModLoadingContext(modEventBus));
        ModLoadingContext.get().setActiveModId(modId);
        ModList.get().setLoaded(modId, true);
        Object instance;
        try {
            instance = modClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + modId, e);
        }

        // The stand-in runs as an integrated client, so Dist.CLIENT subscribers are registered too.
        List<Class<?>> subscribers = new ArrayList<>();
        for (Class<?> type : classes) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            // An empty modid matches every loaded mod here, so such a subscriber is registered
            // once per mod; FML takes the modid of the mod file that holds the class.
            if (subscriber == null || !(subscriber.modid().isEmpty() || subscriber.modid().equals(modId))
                    || !List.of(subscriber.value()).contains(Dist.CLIENT)) {
                continue;
            }
            IEventBus bus = subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modEventBus : MinecraftForge.EVENT_BUS;
            bus.register(type);
            subscribers.add(type);
        }
        FMLJavaModLoadingContext.setCurrent(null);
        ModLoadingContext.get().setActiveModId(null);
        return new LoadedMod(modId, instance, modEventBus, List.copyOf(subscribers));
    }

    /**
     * Only classes under SCAN_ROOT are found, and any path containing a hyphen is skipped; FML
     * instead finds mods through each mod file's metadata and annotation scan.
     */
    private static List<Class<?>> scanClasses() {
        ClassLoader loader = ModLoader.class.getClassLoader();
        TreeSet<String> names = new TreeSet<>();
        try {
            Enumeration<URL> roots = loader.getResources(SCAN_ROOT);
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("jar")) {
                    JarURLConnection connection = (JarURLConnection) root.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        for (JarEntry entry : Collections.list(jar.entries())) {
                            if (entry.getName().startsWith(SCAN_ROOT + "/")) {
                                addClassName(names, entry.getName());
                            }
                        }
                    }
                } else {
                    Path dir = Paths.get(root.toURI());
                    Path base = dir.getParent().getParent();
                    try (Stream<Path> files = Files.walk(dir)) {
                        files.forEach(file -> addClassName(names, base.relativize(file).toString().replace('\\', '/')));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }

        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            try {
                classes.add(Class.forName(name, false, loader));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return classes;
    }

    private static void addClassName(TreeSet<String> names, String path) {
        if (path.endsWith(".class") && !path.contains("-")) {
            names.add(path.substring(0, path.length() - ".class".length()).replace('/', '.'));
        }
    }
}
