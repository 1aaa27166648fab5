/*
 * Tests the Druids bridge methods of DruidSpellsMixin and DruidsClientMixin by calling them
 * through MixinMethods.call. One test reads the Nature's Grasp spell id. One defines a fresh copy
 * of DruidsClientMixin in a class loader that hides Skill Tree RPGs and Puffish classes, to check
 * the fallbacks. One uses the real static TranslationUtil.resolvers map to check that lookups and
 * resolver failures come through, and it writes entries into that shared map.
 */
package com.github.elvitec.rollypat.neoforge.mixin.druids;

import static com.github.elvitec.rollypat.neoforge.mixin.MixinMethods.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.skill_tree_rpgs.utils.TranslationUtil;

import org.junit.jupiter.api.Test;

/**
 * The Druids bridges, called as Druids' rewritten classes call them.
 */
class DruidsBridgesTest {
    /**
     * Key used both in the resolvers map and as the spell passed to rollypat$resolveSpellDetails.
     */
    private static final ResourceLocation SPELL = ResourceLocation.parse("druids:rootstride");

    /**
     * Defines DruidsClientMixin anew, where neither Skill Tree RPGs nor Puffish Skills is installed.
     */
    private final ClassLoader withoutSkillMods = new ClassLoader(getClass().getClassLoader()) {
        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            // Any class under these packages, including ones the mixin refers to, fails to load
            // just as if the mods were not installed.
            if (name.startsWith("net.skill_tree_rpgs.") || name.startsWith("net.puffish.")) {
                throw new ClassNotFoundException(name);
            }
            // Every other class comes from the parent, so the copy shares JDK, Minecraft and test
            // classes with the test; only DruidsClientMixin is defined here, which makes its
            // static state and its links to the hidden packages resolve through this loader.
            if (!name.equals(DruidsClientMixin.class.getName())) {
                return super.loadClass(name, resolve);
            }
            // Returning the copy defined earlier is required, since defining the same name twice
            // in one loader throws LinkageError.
            Class<?> loaded = findLoadedClass(name);
            if (loaded != null) {
                return loaded;
            }
            // The bytes are the parent's own class file, so the copy has the same code as
            // DruidsClientMixin but is a different Class.
            try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                byte[] bytes = in.readAllBytes();
                return defineClass(name, bytes, 0, bytes.length);
            } catch (IOException exception) {
                throw new ClassNotFoundException(name, exception);
            }
        }
    };

    @Test
    void naturesGraspIdIsSkillTreeRpgsSpell() throws Throwable {
        assertEquals("skill_tree_rpgs:natures_grasp", call(DruidSpellsMixin.class, "rollypat$naturesGraspId", null).toString());
    }

    @Test
    void withoutSkillModsTheBridgesFallBack() throws Throwable {
        // Passing true initialises the copy here, through withoutSkillMods.
        Class<?> client = Class.forName(DruidsClientMixin.class.getName(), true, withoutSkillMods);
        Map<?, ?> resolvers = call(client, "rollypat$translationResolvers", null);
        // The copy must not return TranslationUtil.resolvers, and the second call returning the
        // same map shows the fallback map is created once and kept.
        assertNotSame(TranslationUtil.resolvers, resolvers);
        assertSame(resolvers, call(client, "rollypat$translationResolvers", null));
        // With no resolver available, the details fall back to an empty list.
        assertEquals(List.of(), call(client, "rollypat$resolveSpellDetails", null, SPELL));

        // rollypat$hasPuffishSkills is called on the normal class; it reports false while the
        // context loader hides the Puffish classes and true after it is restored, so the check
        // goes through the thread's context loader, and the finally block keeps later code from
        // seeing withoutSkillMods.
        Thread thread = Thread.currentThread();
        ClassLoader context = thread.getContextClassLoader();
        thread.setContextClassLoader(withoutSkillMods);
        try {
            assertEquals(false, call(DruidsClientMixin.class, "rollypat$hasPuffishSkills", null));
        } finally {
            thread.setContextClassLoader(context);
        }
        assertEquals(true, call(DruidsClientMixin.class, "rollypat$hasPuffishSkills", null));
    }

    @Test
    void withSkillTreeRpgsTheBridgesReachIt() throws Throwable {
        // With Skill Tree RPGs present the bridge hands back the real map itself, so entries put
        // into it below reach resolveSpellDetails.
        assertSame(TranslationUtil.resolvers, call(DruidsClientMixin.class, "rollypat$translationResolvers", null));

        TranslationUtil.resolvers.put(SPELL, () -> List.of("Roots the target"));
        assertEquals(List.of("Roots the target"), call(DruidsClientMixin.class, "rollypat$resolveSpellDetails", null, SPELL));

        // A runtime exception from the resolver reaches the caller as the same object, while the
        // checked one below comes back wrapped in IllegalStateException with it as the cause; each
        // put replaces the previous resolver under SPELL.
        RuntimeException failure = new UnsupportedOperationException("resolver");
        TranslationUtil.resolvers.put(SPELL, () -> {
            throw failure;
        });
        assertSame(failure, assertThrows(RuntimeException.class,
                () -> call(DruidsClientMixin.class, "rollypat$resolveSpellDetails", null, SPELL)));

        Exception checked = new Exception("resolver");
        TranslationUtil.resolvers.put(SPELL, () -> {
            throw checked;
        });
        assertSame(checked, assertThrows(IllegalStateException.class,
                () -> call(DruidsClientMixin.class, "rollypat$resolveSpellDetails", null, SPELL)).getCause());
    }
}
