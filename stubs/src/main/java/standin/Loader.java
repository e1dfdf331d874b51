/*
 * Stand-in host: does FML's part. For each mods.toml on the class path it scans that root for
 * @Mod and @EventBusSubscriber classes, constructs the mod with its own mod bus (and container
 * where asked), registers each subscriber on the bus its annotation names, for the sides it names,
 * then fires the registration events so the deferred holders resolve, payload registration and
 * the creative tab contents. Extra mod ids to count as loaded (as dropping their jars into the
 * mods folder would) come from the system property standin.mods, comma separated.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Loader {
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    /** The loaded mods' containers, by mod id. */
    public static final Map<String, ModContainer> MODS = new LinkedHashMap<>();
    private static boolean loaded;

    private Loader() {}

    /** Loads every mod once, on the client (which holds the integrated server). */
    public static synchronized void load() {
        if (loaded) return;
        loaded = true;
        // Vanilla's own registrations come first, as the game's bootstrap does.
        List.of(Items.AIR, EntityType.ITEM, MobEffects.HEAL, DataComponents.FOOD);
        ModList.get().add("minecraft");
        ModList.get().add("neoforge");
        for (String extra : System.getProperty("standin.mods", "").split(","))
            if (!extra.isBlank()) ModList.get().add(extra.strip());
        try {
            for (ModsToml toml : ModsToml.all(Loader.class.getClassLoader())) {
                List<Scanned> classes = scan(toml.source());
                // Every mod is constructed for Dist.CLIENT, even when the process runs no client,
                // whereas FML passes the side it actually runs on.
                for (String modId : toml.modIds()) construct(modId, classes, Dist.CLIENT);
            }
        } catch (ReflectiveOperationException | IOException | URISyntaxException failure) {
            throw new IllegalStateException("Could not load the mods", failure);
        }
        // Only these three kinds of event are fired, unlike FML, which also posts setup events
        // such as FMLCommonSetupEvent, so handlers for those never run here.
        for (Registry<?> registry : BuiltInRegistries.ALL) post(new RegisterEvent(registry));
        post(new RegisterPayloadHandlersEvent());
        CreativeModeTabs.TABS.forEach((key, tab) -> post(new BuildCreativeModeTabContentsEvent(key, tab)));
    }

    /** Posts the event on every mod's bus. */
    public static void post(Event event) {
        for (ModContainer mod : MODS.values()) mod.getEventBus().post(event);
    }

    private static void construct(String modId, List<Scanned> classes, Dist dist) throws ReflectiveOperationException {
        IEventBus bus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(modId, bus);
        ModList.get().add(container);
        MODS.put(modId, container);
        for (Scanned scanned : classes) {
            if (modId.equals(scanned.modValue)) {
                Class<?> type = Class.forName(scanned.name);
                // A public constructor is used only if each of its parameters is an IEventBus, a
                // ModContainer or a Dist; if no constructor qualifies, the class is silently left
                // unconstructed and no error is raised.
                for (Constructor<?> constructor : type.getConstructors()) {
                    Object[] arguments = new Object[constructor.getParameterCount()];
                    Class<?>[] parameters = constructor.getParameterTypes();
                    for (int i = 0; i < arguments.length; i++) {
                        arguments[i] = parameters[i] == IEventBus.class ? bus : parameters[i] == ModContainer.class ? container
                                : parameters[i] == Dist.class ? dist : null;
                    }
                    if (!java.util.Arrays.asList(arguments).contains(null)) {
                        constructor.newInstance(arguments);
                        break;
                    }
                }
            }
        }
        for (Scanned scanned : classes) {
            // A subscriber with no modid is registered for each mod id in the same mods.toml,
            // because the scanned classes are shared per toml; one with no sides is registered for
            // both sides.
            if (scanned.subscriber && (scanned.subscriberMod.isEmpty() || scanned.subscriberMod.equals(modId))
                    && (scanned.sides.isEmpty() || scanned.sides.contains(dist.name()))) {
                Class<?> type = Class.forName(scanned.name);
                (scanned.modBus ? bus : NeoForge.EVENT_BUS).register(type);
            }
        }
    }

    /** The annotations of one class, read without loading it. */
    private static final class Scanned extends ClassVisitor {
        String name;
        String modValue;
        boolean subscriber;
        String subscriberMod = "";
        boolean modBus;
        final List<String> sides = new ArrayList<>();

        Scanned() { super(Opcodes.ASM9); }

        @Override public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
            this.name = name.replace('/', '.');
        }

        @Override public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
            if (MOD.equals(descriptor)) return new AnnotationVisitor(Opcodes.ASM9) {
                @Override public void visit(String key, Object value) { if ("value".equals(key)) modValue = (String) value; }
            };
            if (!SUBSCRIBER.equals(descriptor)) return null;
            subscriber = true;
            return new AnnotationVisitor(Opcodes.ASM9) {
                @Override public void visit(String key, Object value) { if ("modid".equals(key)) subscriberMod = (String) value; }

                @Override public void visitEnum(String key, String enumDescriptor, String value) {
                    if ("bus".equals(key)) modBus = "MOD".equals(value);
                }

                @Override public AnnotationVisitor visitArray(String key) {
                    return !"value".equals(key) ? null : new AnnotationVisitor(Opcodes.ASM9) {
                        @Override public void visitEnum(String unnamed, String enumDescriptor, String value) { sides.add(value); }
                    };
                }
            };
        }
    }

    private static List<Scanned> scan(URL toml) throws IOException, URISyntaxException {
        List<Scanned> found = new ArrayList<>();
        if ("jar".equals(toml.getProtocol())) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                for (JarEntry entry : Collections.list(jar.entries())) {
                    if (entry.getName().endsWith(".class")) {
                        try (InputStream in = jar.getInputStream(entry)) { found.add(read(in.readAllBytes())); }
                    }
                }
            }
        } else {
            // For a directory, the root is two levels above the toml, that is, the folder holding
            // META-INF, and every class file under it is scanned.
            Path root = Paths.get(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(file -> file.toString().endsWith(".class")).forEach(file -> {
                    try {
                        found.add(read(Files.readAllBytes(file)));
                    } catch (IOException failure) {
                        throw new UncheckedIOException(failure);
                    }
                });
            }
        }
        return found;
    }

    private static Scanned read(byte[] bytes) {
        Scanned scanned = new Scanned();
        new ClassReader(bytes).accept(scanned, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return scanned;
    }
}
