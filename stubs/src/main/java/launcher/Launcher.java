package launcher;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.LoggerAdapterConsole;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.MixinEnvironment.Side;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.*;
import org.spongepowered.asm.util.IConsumer;

/**
 * Stand-in for the Fabric loader's launch, and Mixin's service for it: weaves the mixin configs in fabric.mod.json
 * with the real Mixin library, then runs one game ({@link Run}) in a fresh woven class loader.
 * Arguments: gameDir seaLevel|none sectionY shaderId...
 */
public class Launcher extends MixinServiceAbstract implements IGlobalPropertyService, IClassProvider, IClassBytecodeProvider {
    private static final ClassLoader PARENT = Launcher.class.getClassLoader();
    private static final Map<IPropertyKey, Object> PROPERTIES = new HashMap<>();
    private static IConsumer<Phase> phase;
    private static IMixinTransformerFactory factory;
    private static IMixinTransformer transformer;

    private record Key(String name) implements IPropertyKey {}

    public static void main(String[] args) throws Exception {
        System.out.print(run(args));
    }

    /** Runs one game in a fresh woven class loader and returns what it printed. */
    public static synchronized String run(String... args) throws Exception {
        if (transformer == null) {
            MixinBootstrap.init();
            try (InputStreamReader mod = new InputStreamReader(PARENT.getResourceAsStream("fabric.mod.json"))) {
                // Only the first fabric.mod.json on the parent loader is read, and every entry
                // must be a plain string, since getAsString throws on an object. Fabric's loader
                // gathers configs from every mod, also takes entries as objects with config and
                // environment keys, and treats a missing mixins array as none; here a missing
                // array fails.
                for (JsonElement config : JsonParser.parseReader(mod).getAsJsonObject().getAsJsonArray("mixins")) {
                    Mixins.addConfiguration(config.getAsString());
                }
            }
            phase.accept(Phase.DEFAULT);
            MixinEnvironment.getCurrentEnvironment().setSide(Side.CLIENT);
            transformer = factory.createTransformer();
        }
        ClassLoader woven = new ClassLoader(PARENT) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // LWJGL too: its native library can be bound to one class loader only.
                if (name.matches("(java|javax|jdk|sun|org\\.spongepowered|org\\.objectweb|org\\.lwjgl)\\..*|launcher\\.Launcher.*")) {
                    return super.loadClass(name, resolve);
                }
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    if (loaded != null) return loaded;
                    byte[] bytes = transformer.transformClassBytes(name, name, classBytes(name));
                    return defineClass(name, bytes, 0, bytes.length);
                }
            }
        };
        // Each call defines the woven classes anew in a fresh loader, so their static state starts
        // over per run, unlike a single Fabric launch where they load once.
        return (String) woven.loadClass("launcher.Run").getMethod("run", String[].class).invoke(null, (Object) args);
    }

    private static byte[] classBytes(String name) throws ClassNotFoundException {
        try (InputStream in = PARENT.getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) throw new ClassNotFoundException(name);
            return in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    public String getName() {
        return "launcher";
    }

    public boolean isValid() {
        return true;
    }

    public void wire(Phase phase, IConsumer<Phase> phaseConsumer) {
        super.wire(phase, phaseConsumer);
        Launcher.phase = phaseConsumer;
    }

    public void offer(IMixinInternal internal) {
        super.offer(internal);
        if (internal instanceof IMixinTransformerFactory offered) factory = offered;
    }

    protected ILogger createLogger(String name) {
        return new LoggerAdapterConsole(name);
    }

    public IClassProvider getClassProvider() {
        return this;
    }

    public IClassBytecodeProvider getBytecodeProvider() {
        return this;
    }

    public ITransformerProvider getTransformerProvider() {
        return null;
    }

    public IClassTracker getClassTracker() {
        return null;
    }

    public IMixinAuditTrail getAuditTrail() {
        return null;
    }

    public Collection<String> getPlatformAgents() {
        return List.of();
    }

    public IContainerHandle getPrimaryContainer() {
        return new ContainerHandleVirtual(getName());
    }

    public InputStream getResourceAsStream(String name) {
        return PARENT.getResourceAsStream(name);
    }

    public URL[] getClassPath() {
        return new URL[0];
    }

    public Class<?> findClass(String name) throws ClassNotFoundException {
        return findClass(name, true);
    }

    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, PARENT);
    }

    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return findClass(name, initialize);
    }

    public ClassNode getClassNode(String name) throws ClassNotFoundException {
        return getClassNode(name, true);
    }

    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException {
        return getClassNode(name, runTransformers, 0);
    }

    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException {
        ClassNode node = new ClassNode();
        new ClassReader(classBytes(name)).accept(node, readerFlags);
        return node;
    }

    public IPropertyKey resolveKey(String name) {
        return new Key(name);
    }

    @SuppressWarnings("unchecked")
    public <T> T getProperty(IPropertyKey key) {
        return (T) PROPERTIES.get(key);
    }

    public void setProperty(IPropertyKey key, Object value) {
        PROPERTIES.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getProperty(IPropertyKey key, T defaultValue) {
        return (T) PROPERTIES.getOrDefault(key, defaultValue);
    }

    public String getPropertyString(IPropertyKey key, String defaultValue) {
        Object value = PROPERTIES.get(key);
        return value == null ? defaultValue : value.toString();
    }
}
