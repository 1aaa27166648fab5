// Stand-in for KubeJS's RecipeComponent (the newer API): how a recipe value is read, matched and replaced.
package dev.latvian.mods.kubejs.recipe.component;

import dev.latvian.mods.kubejs.recipe.RecipeScriptContext;
import dev.latvian.mods.kubejs.recipe.filter.RecipeMatchContext;
import dev.latvian.mods.kubejs.recipe.match.ReplacementMatchInfo;

public interface RecipeComponent<T> {
    /**
     * Abstract in KubeJS; a default here only so that the GTCEu stand-ins, built against the older
     * KubeJS, can lack it and fail on it as they do in the game.
     */
    default RecipeComponentType<?> type() {
        throw new AbstractMethodError(getClass().getName() + ".type()");
    }

    /**
     * Turns a script value into this component's value.
     */
    @SuppressWarnings("unchecked")
    default T wrap(RecipeScriptContext cx, Object from) {
        return (T) from;
    }

    default boolean matches(RecipeMatchContext cx, T value, ReplacementMatchInfo match) {
        return match.match().matches(cx, value);
    }

    /**
     * The wrapped replacement when the value matches, else the very same value.
     */
    default T replace(RecipeScriptContext cx, T original, ReplacementMatchInfo match, Object with) {
        return matches(cx, original, match) ? wrap(cx, with) : original;
    }
}
