/*
 * Overrides GTCEu's check for whether KubeJS recipe-event listeners exist by setting its result at
 * the head of the method.
 */
package com.github.elvitec.rollypat.neoforge.mixin.gtceu;

import dev.latvian.mods.kubejs.plugin.builtin.event.ServerEvents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com/gregtechceu/gtceu/data/recipe/GTRecipes$KJSCallWrapper", remap = false)
public abstract class GTRecipesKubeJSCallWrapperMixin {

    /**
     * Answers {@code recipeEventHasListeners} from whether a recipe listener is registered in the
     * current {@link ServerEvents#RECIPES} holder.
     */
    @Inject(method = "recipeEventHasListeners", at = @At("HEAD"), cancellable = true, remap = false)
    private static void rollypat$useCurrentKubeJSServerEvents(CallbackInfoReturnable<Boolean> cir) {
        // Setting the return value in a cancellable head injection ends the call there, so the
        // original body of recipeEventHasListeners never runs.
        cir.setReturnValue(ServerEvents.RECIPES.hasListeners());
    }
}
