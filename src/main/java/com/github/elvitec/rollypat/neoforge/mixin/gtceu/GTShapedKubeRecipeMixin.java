/*
 * Moves processing of GTCEu shaped-recipe patterns and keys into KubeJS validation: afterLoaded
 * does nothing, and validate rewrites the recipe. It rejects an empty pattern or an empty key. It
 * replaces with spaces the symbols whose ingredient is null or empty, and it drops, with a
 * warning, key entries that use a tool symbol. It then adds one key entry for each tool symbol in
 * the pattern, built from the first item tag of that tool type, and writes the pattern and key
 * back only when one of these steps changed something.
 */
package com.github.elvitec.rollypat.neoforge.mixin.gtceu;

import com.gregtechceu.gtceu.api.item.tool.GTToolType;
import com.gregtechceu.gtceu.api.item.tool.ToolHelper;
import com.gregtechceu.gtceu.integration.kjs.recipe.GTShapedRecipeSchema;

import dev.latvian.mods.kubejs.error.KubeRuntimeException;
import dev.latvian.mods.kubejs.recipe.KubeRecipe;
import dev.latvian.mods.kubejs.recipe.component.RecipeValidationContext;
import dev.latvian.mods.kubejs.script.ConsoleJS;
import dev.latvian.mods.kubejs.util.TinyMap;

import it.unimi.dsi.fastutil.chars.CharArrayList;
import it.unimi.dsi.fastutil.chars.CharArraySet;

import java.util.ArrayList;
import java.util.Arrays;

import net.minecraft.world.item.crafting.Ingredient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;

/**
 * Handles empty keys and tool symbols of GT shaped recipes during validation.
 */
@Mixin(targets = "com/gregtechceu/gtceu/integration/kjs/recipe/GTShapedRecipeSchema$ShapedKubeRecipe", remap = false)
public abstract class GTShapedKubeRecipeMixin extends KubeRecipe {

    /**
     * Intentionally left empty; the pattern and key are processed in {@link #validate}.
     */
    @Overwrite
    public void afterLoaded() {
    }

    @Override
    public void validate(RecipeValidationContext cx) {
        // Copied into a new ArrayList so rows can be rewritten with set without touching the list
        // the recipe holds.
        ArrayList<String> pattern = new ArrayList<>(cx.recipe().getValue(GTShapedRecipeSchema.PATTERN));
        TinyMap<Character, Ingredient> key = cx.recipe().getValue(GTShapedRecipeSchema.KEY);

        // Pattern emptiness is checked first, so a recipe whose pattern and key are both empty
        // reports only the pattern.
        if (pattern.isEmpty()) {
            throw new KubeRuntimeException("Pattern is empty!");
        } else if (key.isEmpty()) {
            throw new KubeRuntimeException("Key map is empty!");
        }

        var tools = ToolHelper.getToolSymbols();
        // Records the tool symbols that already have a key entry, so a tool used in several cells
        // or rows is added only once; 9 is just the initial capacity.
        var added = new CharArraySet(9);
        var empty = new CharArrayList(1);

        // Separate ActualKey/EmptyKey
        var _key = new ArrayList<>(Arrays.asList(key.entries()));
        // Entries are removed through the iterator so the list can shrink while it is walked.
        for (var iter = _key.iterator(); iter.hasNext(); ) {
            TinyMap.Entry<Character, Ingredient> next = iter.next();
            char c = next.key();
            if (next.value() == null || next.value().isEmpty()) {
                empty.add(c);
                iter.remove();
            } else if (tools.contains(c)) {
                ConsoleJS.SERVER.warn("Symbol {" + c + "} set as key in tooled recipe - overriding");
                iter.remove();
            }
        }

        // Example: with key {A: empty ingredient} and row "AXA", where X is a tool symbol, the row
        // becomes " X " and X gets one key entry built from its tool's first tag.
        for (int i = 0; i < pattern.size(); i++) {
            // Remove all EmptyKeys from pattern
            for (var iter = empty.iterator(); iter.hasNext(); ) {
                char ca = iter.nextChar();
                // A space marks an empty cell in a shaped pattern, so blanking here keeps the row
                // width unchanged.
                pattern.set(i, pattern.get(i).replace(ca, ' '));
            }
            // Add Tools
            for (char c : pattern.get(i).toCharArray()) {
                // Blanking runs before this check, so a tool symbol whose key entry had an empty
                // ingredient is already a space here and gets no tool entry.
                if (tools.contains(c) && !added.contains(c)) {
                    GTToolType tool = ToolHelper.getToolFromSymbol(c);
                    _key.add(new TinyMap.Entry<>(c, Ingredient.of(tool.itemTags.getFirst())));
                    added.add(c);
                }
            }
        }

        // The values are written back only when something changed, a dropped tool-symbol key
        // included.
        if (!empty.isEmpty() || !added.isEmpty() || _key.size() != key.entries().length) {
            cx.recipe().setValue(GTShapedRecipeSchema.PATTERN, pattern);
            cx.recipe().setValue(GTShapedRecipeSchema.KEY, new TinyMap<>(_key));
        }
    }
}
