/*
 * Stand-in host: tells Mixin the side it runs on. The stand-in game is single-player, the client
 * with its integrated server, so the client mixins apply too.
 */
package standin;

import java.util.Collection;
import java.util.List;

import org.spongepowered.asm.launch.platform.IMixinPlatformServiceAgent;
import org.spongepowered.asm.launch.platform.MixinPlatformManager;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.util.IConsumer;

public final class MixinSide implements IMixinPlatformServiceAgent {
    @Override public AcceptResult accept(MixinPlatformManager manager, IContainerHandle handle) { return AcceptResult.REJECTED; }
    @Override public String getPhaseProvider() { return null; }
    @Override public void prepare() {}
    @Override public void initPrimaryContainer() {}
    @Override public void inject() {}
    @Override public void init() {}
    @Override public String getSideName() { return "CLIENT"; }
    @Override public Collection<IContainerHandle> getMixinContainers() { return List.of(); }
    @Override public void wire(MixinEnvironment.Phase phase, IConsumer<MixinEnvironment.Phase> phaseConsumer) {}
    @Override public void unwire() {}
}
