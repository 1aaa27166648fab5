/*
 * Adds helpers to Druids' client class that reach Skill Tree RPGs and Puffish Skills by class name
 * through reflection, so neither is needed at compile time. If a mod is absent, the helpers fall
 * back instead of failing: false for Puffish Skills, and a local map or an empty list for Skill
 * Tree RPGs. Other reflective failures surface as IllegalStateException. Each call looks the
 * classes up again; nothing is cached.
 */
package com.github.elvitec.rollypat.neoforge.mixin.druids;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;

@Pseudo
@Mixin(targets = "io/github/rulft44/druids/client/DruidsClient", remap = false)
public abstract class DruidsClientMixin {
    /**
     * Class names are held as strings so the classes are loaded only when a helper runs.
     */
    @Unique
    private static final String rollypat$translationUtilClass =
            "net.skill_tree_rpgs.utils.TranslationUtil";

    @Unique
    private static final String rollypat$puffishIconTypeClass =
            "net.puffish.skillsmod.common.IconType";

    /**
     * One shared map with no synchronization, handed out in place of the real resolvers map
     * whenever Skill Tree RPGs cannot be found.
     */
    @Unique
    private static final Map<Object, Object> rollypat$missingTranslationResolvers = new HashMap<>();

    /**
     * Whether Puffish Skills is present, checked without initializing its classes.
     */
    @Unique
    private static boolean rollypat$hasPuffishSkills() {
        try {
            // Passing false loads the class without running its static initializers, using the
            // thread's context class loader rather than this class's loader.
            Class.forName(
                    rollypat$puffishIconTypeClass,
                    false,
                    Thread.currentThread().getContextClassLoader()
            );
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        } catch (LinkageError exception) {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    @Unique
    private static Map<Object, Object> rollypat$translationResolvers() {
        try {
            // Unlike the Puffish check, this lookup uses the caller's class loader and initializes
            // the class.
            Class<?> translationUtil = Class.forName(rollypat$translationUtilClass);
            // getField finds only public fields, and get(null) only works if the field is static.
            Field resolvers = translationUtil.getField("resolvers");
            return (Map<Object, Object>) resolvers.get(null);
        } catch (ClassNotFoundException ignored) {
            // Skill Tree RPGs is absent; fall back to a local, unused resolver map.
            return rollypat$missingTranslationResolvers;
        } catch (ReflectiveOperationException exception) {
            // A missing or inaccessible field lands here and is wrapped with its cause.
            throw new IllegalStateException(
                    "RollyPAT could not access Skill Tree RPGs' tooltip resolvers for Druids 1.2.",
                    exception
            );
        }
    }

    /**
     * Calls Skill Tree RPGs' {@code TranslationUtil.resolveSpellDetails} reflectively, rethrowing
     * unchecked failures of the call itself. Returns an empty list when Skill Tree RPGs is absent.
     */
    @Unique
    private static List<?> rollypat$resolveSpellDetails(ResourceLocation spellId) {
        try {
            Class<?> translationUtil = Class.forName(rollypat$translationUtilClass);
            // getMethod needs a public method taking exactly one ResourceLocation; invoke with a
            // null receiver requires it to be static.
            Method resolver = translationUtil.getMethod(
                    "resolveSpellDetails",
                    ResourceLocation.class
            );
            return (List<?>) resolver.invoke(null, spellId);
        } catch (ClassNotFoundException ignored) {
            return List.of();
        } catch (InvocationTargetException exception) {
            // Unwraps the target's own exception: runtime exceptions and errors are rethrown
            // unchanged, and checked ones are wrapped.
            Throwable cause = exception.getCause();
            if (cause instanceof RuntimeException runtimeException) {
                throw runtimeException;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException(
                    "Skill Tree RPGs failed to resolve Druids 1.2's spell tooltip.",
                    cause
            );
        } catch (ReflectiveOperationException exception) {
            // A missing method or denied access lands here, not in the branch above.
            throw new IllegalStateException(
                    "RollyPAT could not invoke Skill Tree RPGs' spell tooltip resolver for Druids 1.2.",
                    exception
            );
        }
    }

}
