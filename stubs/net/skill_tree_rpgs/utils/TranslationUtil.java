// Stand-in for Skill Tree RPGs' TranslationUtil: tooltip resolvers by spell id.
package net.skill_tree_rpgs.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import net.minecraft.resources.ResourceLocation;

public final class TranslationUtil {
    public static final Map<ResourceLocation, Callable<List<String>>> resolvers = new HashMap<>();

    private TranslationUtil() {}

    /**
     * The tooltip lines of a spell from its resolver, none for a spell without one.
     */
    public static List<String> resolveSpellDetails(ResourceLocation spellId) throws Exception {
        Callable<List<String>> resolver = resolvers.get(spellId);
        return resolver == null ? List.of() : resolver.call();
    }
}
