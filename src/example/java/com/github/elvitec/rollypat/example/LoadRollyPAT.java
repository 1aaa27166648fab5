/*
 * Simulates a mod host loading RollyPAT, driven by command-line arguments. main splits its
 * arguments into installed mods and, after --cancel, other mods' mixin names. It installs the mods
 * into FML's mod list, reads neoforge.mods.toml and follows its first mixins entry to the JSON
 * mixin config. It then creates and loads that config's plugin and prints whether shouldApplyMixin
 * accepts each mixin for each target read from the mixin's @Mixin annotation. Next it asks every
 * MixinCanceller found by ServiceLoader about each other mixin, and last it constructs the class
 * whose @Mod value is the first mod id in mods.toml. installMods runs first, so the mod list is
 * filled before the plugin or any canceller is called.
 */
package com.github.elvitec.rollypat.example;

import com.bawnorton.mixinsquared.api.MixinCanceller;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.stream.Stream;

import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.fml.loading.moddiscovery.ModFile;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;
import net.neoforged.fml.loading.moddiscovery.ModInfo;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;

/**
 * Loads RollyPAT as the host would, doing the host's part and no more: FML's mod list, NeoForge's
 * mods.toml, Mixin's config and plugin, MixinSquared's cancellers and FML's construction of the
 * {@code @Mod} class.
 *
 * <p>Arguments: the installed mods as {@code modId:version:jarFileName}, then optionally
 * {@code --cancel} and other mods' mixin class names to ask the cancellers about.</p>
 */
public final class LoadRollyPAT {
    private static final ClassLoader LOADER = LoadRollyPAT.class.getClassLoader();

    private LoadRollyPAT() {}

    public static void main(String[] args) throws Exception {
        List<String> mods = new ArrayList<>();
        List<String> otherMixins = new ArrayList<>();
        // current is the list that takes the next argument; it switches to otherMixins at --cancel
        // and never switches back, so "a:1:a.jar --cancel x.Y z.W" gives mods [a:1:a.jar] and
        // otherMixins [x.Y, z.W], and a second --cancel is simply skipped.
        List<String> current = mods;
        for (String arg : args) {
            if ("--cancel".equals(arg)) {
                current = otherMixins;
            } else {
                current.add(arg);
            }
        }

        installMods(mods);
        Config modsToml = modsToml();
        JsonObject mixinConfig = mixinConfig(modsToml);
        IMixinConfigPlugin plugin = plugin(mixinConfig);
        // Each mixin is checked against each of its targets separately, so a mixin whose @Mixin
        // lists no targets prints nothing.
        for (String mixin : mixinClassNames(mixinConfig)) {
            for (String target : targets(mixin)) {
                System.out.println((plugin.shouldApplyMixin(target, mixin) ? "applied " : "skipped ")
                        + mixin + " -> " + target);
            }
        }

        // Cancellers are found through LOADER's service entries and each is asked with an empty
        // first list; with no names after --cancel the inner loop prints nothing.
        for (MixinCanceller canceller : ServiceLoader.load(MixinCanceller.class, LOADER)) {
            for (String mixin : otherMixins) {
                System.out.println((canceller.shouldCancel(List.of(), mixin) ? "cancelled " : "kept ") + mixin);
            }
        }

        // The mod id comes from the first [[mods]] table; getFirst throws NoSuchElementException
        // when that list is empty.
        constructMod(modsToml.<List<Config>>get("mods").getFirst().get("modId"));
    }

    /**
     * Fills FML's LoadingModList with the given mods, as if their jars were in the mods folder.
     */
    public static void installMods(List<String> mods) {
        List<ModInfo> infos = new ArrayList<>();
        for (String mod : mods) {
            // The limit of 3 keeps any further colons in the jar name, so "rs:2.0.0:rs:a.jar"
            // gives [rs, 2.0.0, rs:a.jar]; an argument with fewer than two colons has no parts[2]
            // and throws ArrayIndexOutOfBoundsException on the next line.
            String[] parts = mod.split(":", 3);
            ModFileInfo file = new ModFileInfo(new ModFile(Path.of("mods", parts[2])));
            infos.add(new ModInfo(file, parts[0], new DefaultArtifactVersion(parts[1])));
        }
        LoadingModList.of(infos);
    }

    /**
     * A missing file fails in resource with IllegalStateException, and an I/O error while reading
     * or closing is rethrown as UncheckedIOException.
     */
    public static Config modsToml() {
        try (InputStream in = resource("META-INF/neoforge.mods.toml")) {
            return new TomlParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /**
     * The mixin config that mods.toml names.
     */
    public static JsonObject mixinConfig(Config modsToml) {
        // Only the first [[mixins]] entry is followed, and its config value is used as a resource
        // path through LOADER.
        String name = modsToml.<List<Config>>get("mixins").getFirst().get("config");
        try (InputStream in = resource(name)) {
            // getAsJsonObject throws when the file's top level is not a JSON object.
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /**
     * Prefixes each entry with the config's package, so package "a.b" and entry "gtceu.X" give
     * "a.b.gtceu.X"; the "mixins" entries come before the "client" ones, and both arrays must be
     * present for the loop to run.
     */
    public static List<String> mixinClassNames(JsonObject config) {
        String mixinPackage = config.get("package").getAsString();
        List<String> names = new ArrayList<>();
        for (String side : List.of("mixins", "client")) {
            for (JsonElement name : config.getAsJsonArray(side)) {
                names.add(mixinPackage + "." + name.getAsString());
            }
        }
        return names;
    }

    /**
     * Creates the config's plugin and calls onLoad, as Mixin does.
     */
    public static IMixinConfigPlugin plugin(JsonObject config) throws ReflectiveOperationException {
        // The plugin class is initialised through LOADER and needs an accessible no-argument
        // constructor; onLoad then receives the mixin package, before shouldApplyMixin is ever
        // called.
        IMixinConfigPlugin plugin = (IMixinConfigPlugin) Class.forName(config.get("plugin").getAsString(), true, LOADER)
                .getDeclaredConstructor()
                .newInstance();
        plugin.onLoad(config.get("package").getAsString());
        return plugin;
    }

    /**
     * The targets of a mixin class, read from its @Mixin annotation as Mixin reads them.
     */
    public static List<String> targets(String mixinClassName) throws IOException {
        // @Mixin has class retention, so ASM keeps it in invisibleAnnotations; the class must
        // carry at least one such annotation for this loop to run.
        ClassNode mixin = classNode(mixinClassName.replace('.', '/') + ".class");
        List<String> targets = new ArrayList<>();
        for (AnnotationNode annotation : mixin.invisibleAnnotations) {
            if (!"Lorg/spongepowered/asm/mixin/Mixin;".equals(annotation.desc)) {
                continue;
            }
            // ASM stores annotation values as alternating name and value entries, so i steps by
            // two and i + 1 is a value; only list values (value and targets) are read, which
            // passes over scalars such as remap = false.
            for (int i = 0; i < annotation.values.size(); i += 2) {
                if (annotation.values.get(i + 1) instanceof List<?> values) {
                    for (Object value : values) {
                        // Class literals arrive as Type and targets strings as internal names, and
                        // both end up dotted, e.g.
                        // "com/gregtechceu/gtceu/integration/kjs/GTKubeJSPlugin" becomes
                        // "com.gregtechceu.gtceu.integration.kjs.GTKubeJSPlugin".
                        String name = value instanceof Type type ? type.getInternalName() : (String) value;
                        targets.add(name.replace('/', '.'));
                    }
                }
            }
        }
        return targets;
    }

    /**
     * Constructs the class whose @Mod value is the mod id, found among the mod's classes as FML
     * finds it.
     */
    public static Object constructMod(String modId) throws Exception {
        // Two getParent calls climb from META-INF/neoforge.mods.toml to the class-path root that
        // holds it; turning the URI into a Path needs that resource to be a plain file rather than
        // an entry inside a jar.
        Path root = Path.of(LOADER.getResource("META-INF/neoforge.mods.toml").toURI()).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                // The path relative to the root is used as the class resource name that classNode
                // loads through LOADER.
                ClassNode node = classNode(root.relativize(file).toString());
                // @Mod has runtime retention and so sits in visibleAnnotations; values.get(1) is
                // the value of the first named entry, which is compared with the mod id, and the
                // first class found in walk order wins.
                if (node.visibleAnnotations != null && node.visibleAnnotations.stream().anyMatch(annotation ->
                        "Lnet/neoforged/fml/common/Mod;".equals(annotation.desc) && modId.equals(annotation.values.get(1)))) {
                    return Class.forName(node.name.replace('/', '.'), true, LOADER).getDeclaredConstructor().newInstance();
                }
            }
        }
        // Reached when no class matches, including when the root holds no class files at all.
        throw new IllegalStateException("No @Mod(\"" + modId + "\") class");
    }

    /**
     * SKIP_CODE leaves out method bodies, which is enough because callers read only class names
     * and annotations.
     */
    private static ClassNode classNode(String resource) throws IOException {
        try (InputStream in = resource(resource)) {
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
            return node;
        }
    }

    /**
     * getResourceAsStream returns null for an absent resource, so the check turns that into an
     * IllegalStateException naming the resource at the point of lookup.
     */
    private static InputStream resource(String name) {
        InputStream in = LOADER.getResourceAsStream(name);
        if (in == null) {
            throw new IllegalStateException("Missing resource " + name);
        }
        return in;
    }
}
