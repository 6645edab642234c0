// Stand-in for Forge's mod launcher (not the real Forge): a Java agent that boots the real Mixin
// and applies the mixin configs named in its argument to Minecraft's classes as they load.
package net.minecraftforge.fml.loading;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinAgent {

    private MixinAgent() {
    }

    /** The argument names the mixin configs, comma separated, as a dev run passes them. */
    public static void premain(String configs, Instrumentation instrumentation) {
        MixinBootstrap.init();
        // Single-player: the integrated server and the client share one JVM, so both lists apply.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        if (configs != null) {
            for (String config : configs.split(",")) {
                Mixins.addConfiguration(config.trim());
            }
        }
        IMixinTransformer transformer = ((MixinServiceStandIn) MixinService.getService()).createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined,
                                    ProtectionDomain domain, byte[] bytes) {
                // Only Minecraft's classes are mixin targets.
                if (name == null || !name.startsWith("net/minecraft/")) {
                    return null;
                }
                try {
                    return transformer.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
                } catch (Throwable t) {
                    // The JVM swallows what transform() throws.
                    t.printStackTrace();
                    throw t;
                }
            }
        });
    }
}
