// Stand-in for FML's mod loading (not the real Forge): finds each mod through its
// META-INF/mods.toml, constructs its @Mod class, registers its @Mod.EventBusSubscriber classes,
// reads its translations and loads the configs it registered.
package net.minecraftforge.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.locale.Language;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public final class ModLoader {
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    private static ModLoader instance;

    /** A class annotated @Mod.EventBusSubscriber, for the mod and the bus it names. */
    private static final class Subscriber {
        private final String className;
        private String modId = "";
        private String bus = "FORGE";

        private Subscriber(String className) {
            this.className = className;
        }
    }

    private final Path gameDir;
    private final Map<String, IEventBus> modBuses = new HashMap<>();
    private final List<ModConfig> configs = new ArrayList<>();
    private String activeModId;

    private ModLoader(Path gameDir) {
        this.gameDir = gameDir;
    }

    public static ModLoader get() {
        if (instance == null) {
            throw new IllegalStateException("No mods loaded yet");
        }
        return instance;
    }

    /** Loads every mod on the class path once; later calls return the same loader. */
    public static synchronized ModLoader load(Path gameDir) {
        if (instance == null) {
            instance = new ModLoader(gameDir);
            try {
                for (URL url : Collections.list(ClassLoader.getSystemResources("META-INF/mods.toml"))) {
                    instance.loadModsAt(url);
                }
            } catch (IOException | URISyntaxException e) {
                throw new IllegalStateException("Failed to load mods", e);
            }
        }
        return instance;
    }

    public Path gameDir() {
        return gameDir;
    }

    public List<ModConfig> configs() {
        return configs;
    }

    public String activeModId() {
        return activeModId;
    }

    public void addConfig(ModConfig config) {
        configs.add(config);
    }

    public IEventBus modEventBus(String modId) {
        return modBuses.computeIfAbsent(modId, id -> new EventBus());
    }

    /** Re-reads an edited config file, as the file watcher does. */
    public void reload(ModConfig config) {
        config.reload();
        modEventBus(config.getModId()).post(new ModConfigEvent.Reloading(config));
    }

    private void loadModsAt(URL modsToml) throws IOException, URISyntaxException {
        Config toml;
        try (InputStream in = modsToml.openStream()) {
            toml = TomlFormat.instance().createParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        Map<String, String> modClasses = new HashMap<>();
        List<Subscriber> subscribers = new ArrayList<>();
        if (modsToml.getProtocol().equals("jar")) {
            Path jar = Path.of(((JarURLConnection) modsToml.openConnection()).getJarFileURL().toURI());
            try (FileSystem fs = FileSystems.newFileSystem(jar)) {
                scan(fs.getPath("/"), modClasses, subscribers);
            }
        } else {
            scan(Path.of(modsToml.toURI()).getParent().getParent(), modClasses, subscribers);
        }
        List<Config> mods = toml.get("mods");
        for (Config mod : mods) {
            constructMod(mod.get("modId"), modClasses, subscribers);
        }
    }

    /** Reads each class's annotations with ASM, so that no class is loaded to look at it. */
    private static void scan(Path root, Map<String, String> modClasses, List<Subscriber> subscribers) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                    private String name;

                    @Override
                    public void visit(int version, int access, String name, String signature, String superName,
                                      String[] interfaces) {
                        this.name = Type.getObjectType(name).getClassName();
                    }

                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        if (!descriptor.equals(MOD) && !descriptor.equals(SUBSCRIBER)) {
                            return null;
                        }
                        Subscriber found = new Subscriber(name);
                        if (descriptor.equals(SUBSCRIBER)) {
                            subscribers.add(found);
                        }
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String key, Object value) {
                                if (descriptor.equals(MOD)) {
                                    modClasses.put((String) value, name);
                                } else if (key.equals("modid")) {
                                    found.modId = (String) value;
                                }
                            }

                            @Override
                            public void visitEnum(String key, String enumDescriptor, String value) {
                                // Only a bare enum reaches this method, which is the bus. The Dist
                                // array under value goes unread, so subscribers register on every
                                // side, unlike FML, which skips those not meant for the running
                                // dist.
                                found.bus = value;
                            }
                        };
                    }
                }, ClassReader.SKIP_CODE);
            }
        }
    }

    private void constructMod(String modId, Map<String, String> modClasses, List<Subscriber> subscribers) {
        activeModId = modId;
        Language.getInstance().loadNamespace(modId);
        IEventBus modBus = modEventBus(modId);
        try {
            Class.forName(modClasses.get(modId)).getDeclaredConstructor().newInstance();
            for (Subscriber subscriber : subscribers) {
                if (subscriber.modId.equals(modId)) {
                    Class<?> type = Class.forName(subscriber.className);
                    (subscriber.bus.equals("MOD") ? modBus : MinecraftForge.EVENT_BUS).register(type);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + modId, e);
        }
        for (ModConfig config : configs) {
            if (config.getModId().equals(modId)) {
                // SERVER configs load here along with the other types, from a fixed
                // world/serverconfig folder under the game directory, whereas Forge loads them
                // when a server starts, from that world's save.
                Path dir = config.getType() == ModConfig.Type.SERVER ? gameDir.resolve("world/serverconfig")
                        : gameDir.resolve("config");
                config.load(dir.resolve(config.getFileName()));
                modBus.post(new ModConfigEvent.Loading(config));
            }
        }
        activeModId = null;
    }
}
