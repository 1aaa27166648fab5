// Stand-in for KubeJS's RecipeComponentType: the id of a kind of component, with its single instance or its codec.
package dev.latvian.mods.kubejs.recipe.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.resources.ResourceLocation;

public final class RecipeComponentType<T> {
    private final ResourceLocation id;
    private final RecipeComponent<T> instance;
    private final DynamicFactory factory;

    private RecipeComponentType(ResourceLocation id, RecipeComponent<T> instance, DynamicFactory factory) {
        this.id = id;
        this.instance = instance;
        this.factory = factory;
    }

    /**
     * A type with one component and no settings.
     */
    public static <T> RecipeComponentType<T> unit(ResourceLocation id, RecipeComponent<T> instance) {
        return new RecipeComponentType<>(id, instance, null);
    }

    /**
     * A type whose components are read with the codec that the factory makes.
     */
    public static RecipeComponentType<?> dynamic(ResourceLocation id, DynamicFactory factory) {
        return new RecipeComponentType<>(id, null, factory);
    }

    public ResourceLocation id() {
        return id;
    }

    public RecipeComponent<T> instance() {
        if (instance == null) {
            throw new IllegalStateException(id + " has no single instance");
        }
        return instance;
    }

    public MapCodec<? extends RecipeComponent<?>> mapCodec(Context ctx) {
        if (factory == null) {
            throw new IllegalStateException(id + " has no codec");
        }
        return factory.create(this, ctx);
    }

    @FunctionalInterface
    public interface DynamicFactory {
        MapCodec<? extends RecipeComponent<?>> create(RecipeComponentType<?> type, Context ctx);
    }

    /**
     * What a factory reads nested components with.
     */
    public record Context(Codec<RecipeComponent<?>> recipeComponentCodec) {
    }
}
