/*
 * Adapts GTCEu's ID-based recipe constructor to the RecipeScriptContext API. Inside create, the
 * ComponentValueMap.getValue call that takes a Rhino Context and a recipe is redirected to the
 * overload that takes a RecipeScriptContext built from them. setValues writes the default value of
 * each overridden key into the recipe.
 */
package com.github.elvitec.rollypat.neoforge.mixin.gtceu;

import dev.latvian.mods.kubejs.recipe.KubeRecipe;
import dev.latvian.mods.kubejs.recipe.RecipeKey;
import dev.latvian.mods.kubejs.recipe.RecipeScriptContext;
import dev.latvian.mods.kubejs.recipe.component.ComponentValueMap;
import dev.latvian.mods.kubejs.recipe.schema.RecipeConstructor;
import dev.latvian.mods.kubejs.recipe.schema.RecipeSchemaType;
import dev.latvian.mods.kubejs.util.Cast;
import dev.latvian.mods.kubejs.util.ErrorStack;
import dev.latvian.mods.rhino.Context;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Adapts GT's ID recipe constructor to the {@link RecipeScriptContext} API.
 */
@Mixin(targets = "com/gregtechceu/gtceu/integration/kjs/recipe/IDRecipeConstructor", remap = false)
public abstract class IDRecipeConstructorMixin extends RecipeConstructor {
    protected IDRecipeConstructorMixin() { super(new RecipeKey[0]); }
    // Reads values through the RecipeScriptContext overload instead of the Context-based one.
    @Redirect(
            method = "create",
            at = @At(value = "INVOKE", target = "Ldev/latvian/mods/kubejs/recipe/component/ComponentValueMap;getValue(Ldev/latvian/mods/rhino/Context;Ldev/latvian/mods/kubejs/recipe/KubeRecipe;Ldev/latvian/mods/kubejs/recipe/RecipeKey;)Ljava/lang/Object;"),
            require = 1
    )
    private Object rollypat$getCurrentValue(ComponentValueMap from, Context cx, KubeRecipe recipe, RecipeKey<?> key) {
        // Each value read gets its own new ErrorStack.
        return from.getValue(new RecipeScriptContext.Impl(cx, recipe, new ErrorStack()), key);
    }
    @Override
    public void setValues(RecipeScriptContext cx, RecipeSchemaType schemaType, ComponentValueMap from) {
        // The from map is not read here, so only overridden keys receive values; with no overrides
        // nothing is set.
        for (var override : overrides.entrySet()) {
            // Set each overridden key to its default value.
            cx.recipe().setValue(override.getKey(), Cast.to(override.getValue().getDefaultValue(schemaType)));
        }
    }
}
