// Stand-in for GTCEu 7.0.2's RecipeCapability: a kind of recipe content (items, fluids, EU, ...).
package com.gregtechceu.gtceu.api.capability.recipe;

public abstract class RecipeCapability<T> {
    public final String name;

    protected RecipeCapability(String name) {
        this.name = name;
    }
}
