/*
 * Stand-in host: the java agent that does the mod loader's weaving. It starts Mixin with the
 * stand-in service, adds the mixin configs each mods.toml names, takes Mixin to its DEFAULT phase
 * and transforms every class the game loads from then on.
 */
package standin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Mixin's transformer runs here from a java agent, so every class the game loads is woven, except
 * classes whose names start with one of these prefixes and classes being redefined; those come
 * back as null and stay unwoven.
 */
public final class Agent {
    private static final String[] LEFT_ALONE = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
            "org/objectweb/", "com/google/", "org/slf4j/", "org/apache/", "org/junit/", "org/opentest4j/",
            "net/jodah/", "org/joml/", "org/lwjgl/", "standin/"};

    private Agent() {}

    public static void premain(String arguments, Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        for (ModsToml mods : ModsToml.all(ClassLoader.getSystemClassLoader()))
            for (String config : mods.mixinConfigs()) Mixins.addConfiguration(config);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = MixinService.transformerFactory.createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (name == null || redefined != null) return null;
                for (String prefix : LEFT_ALONE) if (name.startsWith(prefix)) return null;
                String className = name.replace('/', '.');
                byte[] woven = transformer.transformClassBytes(className, className, bytes);
                return woven == bytes ? null : woven;
            }
        });
    }
}
