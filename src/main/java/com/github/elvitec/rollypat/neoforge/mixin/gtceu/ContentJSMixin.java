package com.github.elvitec.rollypat.neoforge.mixin.gtceu;

import com.gregtechceu.gtceu.api.recipe.content.Content;
import com.gregtechceu.gtceu.integration.kjs.recipe.components.ContentJS;

import dev.latvian.mods.kubejs.recipe.KubeRecipe;
import dev.latvian.mods.kubejs.recipe.RecipeScriptContext;
import dev.latvian.mods.kubejs.recipe.component.RecipeComponent;
import dev.latvian.mods.kubejs.recipe.component.RecipeComponentType;
import dev.latvian.mods.kubejs.recipe.filter.RecipeMatchContext;
import dev.latvian.mods.kubejs.recipe.match.ReplacementMatchInfo;
import dev.latvian.mods.kubejs.util.ErrorStack;
import dev.latvian.mods.rhino.Context;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Delegates matching and replacement of GTCEu content wrappers to the base component, using the
 * {@link RecipeScriptContext} API.
 */
@Mixin(value = ContentJS.class, remap = false)
public abstract class ContentJSMixin<T> implements RecipeComponent<Content> {

    /**
     * This is bound to GTCEu's own baseComponent accessor on ContentJS.
     */
    @Shadow
    public abstract RecipeComponent<T> baseComponent();

    /**
     * Delegates matching to the base component.
     */
    public boolean matches(RecipeMatchContext cx, Content value, ReplacementMatchInfo match) {
        // The raw cast lets the untyped inner content be passed to the base component without
        // knowing T.
        return ((RecipeComponent) baseComponent()).matches(cx, value.content, match);
    }

    /**
     * Keeps the GTCEu content wrapper and replaces only the inner value.
     */
    public Content replace(RecipeScriptContext cx, Content original, ReplacementMatchInfo match, Object with) {
        // Non-matching content is returned as the same instance, which lets the map replacer see
        // no change.
        if (!matches(cx, original, match)) {
            return original;
        }

        // Replace the wrapped inner value and keep the chance fields.
        var base = baseComponent();
        // A match always builds a new Content, even when the inner value comes out equal to the
        // original.
        return new Content(
                base.replace(cx, base.wrap(cx, original.content), match, with),
                original.chance,
                original.maxChance,
                original.tierChanceBoost);
    }

    public RecipeComponentType<?> type() {
        return baseComponent().type();
    }

    /**
     * Forwards the Context-based overload to the {@link RecipeScriptContext} implementation.
     */
    @Overwrite
    public Content replace(Context cx, KubeRecipe recipe, Content original, ReplacementMatchInfo match, Object with) {
        return replace(new RecipeScriptContext.Impl(cx, recipe, new ErrorStack()), original, match, with);
    }

    /**
     * Names the component after its base component.
     */
    @Overwrite
    @Override
    public String toString() {
        // For example, a base component printing as "item" gives "item_content".
        return baseComponent() + "_content";
    }
}
