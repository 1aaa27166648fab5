/*
 * Tests the GTCEu KubeJS mixins without merging them. Each abstract mixin is instantiated as an
 * anonymous subclass and used through KubeJS's RecipeComponent or its own methods. Private
 * handlers are called through MixinMethods.call with CallbackInfoReturnable objects, as the merged
 * targets call them. Every test builds its values from the shared context, recipe and cx fields.
 * Some tests also touch static state such as GTRecipeComponents.VALID_CAPS, ServerEvents.RECIPES
 * and ConsoleJS.SERVER.warnings.
 */
package com.github.elvitec.rollypat.neoforge.mixin.gtceu;

import static com.github.elvitec.rollypat.neoforge.mixin.MixinMethods.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.elvitec.rollypat.neoforge.compat.gtceu.GTCEuKubeJSCompat;
import com.gregtechceu.gtceu.api.block.MaterialPipeBlock;
import com.gregtechceu.gtceu.api.capability.recipe.RecipeCapability;
import com.gregtechceu.gtceu.api.data.chemical.material.Material;
import com.gregtechceu.gtceu.api.item.MaterialPipeBlockItem;
import com.gregtechceu.gtceu.api.item.tool.GTToolType;
import com.gregtechceu.gtceu.api.recipe.content.Content;
import com.gregtechceu.gtceu.integration.kjs.recipe.GTShapedRecipeSchema;
import com.gregtechceu.gtceu.integration.kjs.recipe.components.CapabilityMap;
import com.gregtechceu.gtceu.integration.kjs.recipe.components.ContentJS;
import com.gregtechceu.gtceu.integration.kjs.recipe.components.GTRecipeComponents;
import com.gregtechceu.gtceu.integration.kjs.recipe.components.JavaMapRecipeComponent;

import dev.latvian.mods.kubejs.error.KubeRuntimeException;
import dev.latvian.mods.kubejs.plugin.builtin.event.ServerEvents;
import dev.latvian.mods.kubejs.recipe.KubeRecipe;
import dev.latvian.mods.kubejs.recipe.RecipeKey;
import dev.latvian.mods.kubejs.recipe.RecipeScriptContext;
import dev.latvian.mods.kubejs.recipe.component.ComponentValueMap;
import dev.latvian.mods.kubejs.recipe.component.RecipeComponent;
import dev.latvian.mods.kubejs.recipe.component.RecipeComponentType;
import dev.latvian.mods.kubejs.recipe.match.ReplacementMatchInfo;
import dev.latvian.mods.kubejs.recipe.schema.RecipeSchemaType;
import dev.latvian.mods.kubejs.script.ConsoleJS;
import dev.latvian.mods.kubejs.util.ErrorStack;
import dev.latvian.mods.kubejs.util.TinyMap;
import dev.latvian.mods.rhino.Context;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.client.color.item.ItemColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * GTCEu's classes with these mixins merged: instances of the mixin classes, and handlers called
 * as the merged targets call them.
 */
class GTCEuKubeJSMixinsTest {
    /**
     * JUnit creates a new test instance for each test method by default, so context, recipe and cx
     * are fresh in every test; cx joins them as the script context handed to matches, replace and
     * wrap.
     */
    private final Context context = new Context();
    private final KubeRecipe recipe = new KubeRecipe();
    private final RecipeScriptContext cx = new RecipeScriptContext.Impl(context, recipe, new ErrorStack());
    /**
     * plain implements nothing itself, so it relies only on the interface's default methods and is
     * used wherever the inner component's behaviour isn't under test.
     */
    private final RecipeComponent<Object> plain = new RecipeComponent<>() {};

    private static ReplacementMatchInfo match(Object wanted) {
        // Matches by identity only, so match(b) accepts b itself but not another Content that
        // merely equals it.
        return new ReplacementMatchInfo((cx, value) -> value == wanted);
    }

    @Test
    void capabilityMapMatchesAndReplacesKnownCapabilitiesOnly() {
        // Only item is registered in VALID_CAPS; hidden sits under the unregistered unknown
        // capability, so the assertions show such content is neither matched nor replaced.
        RecipeCapability<?> item = new RecipeCapability<>("item") {};
        RecipeCapability<?> unknown = new RecipeCapability<>("unknown") {};
        GTRecipeComponents.VALID_CAPS.put(item, new ContentJS<>(plain, item));
        Content a = new Content("a", 1, 1, 0);
        Content b = new Content("b", 1, 1, 0);
        Content hidden = new Content("c", 1, 1, 0);
        Content with = new Content("z", 1, 1, 0);
        List<Content> items = List.of(a, b);
        CapabilityMap map = new CapabilityMap(Map.of(item, items, unknown, List.of(hidden)));
        var component = new CapabilityMapComponentMixin() {};
        RecipeComponent<CapabilityMap> kubeJS = component;

        assertTrue(kubeJS.matches(cx, map, match(b)));
        assertFalse(kubeJS.matches(cx, map, match(hidden)));

        // Replacing a in [a, b] gives [with, b] in a new map while the original map and its list
        // stay unchanged, and a replace that matches nothing returns the very same map.
        CapabilityMap replaced = kubeJS.replace(cx, map, match(a), with);
        assertEquals(new CapabilityMap(Map.of(item, List.of(with, b), unknown, List.of(hidden))), replaced);
        assertSame(items, map.get(item));
        assertEquals(List.of(a, b), items);
        assertSame(map, kubeJS.replace(cx, map, match(hidden), with));
        // The overload taking context and recipe gives an equal result, and type() is the one
        // shared instance from GTCEuKubeJSCompat.capabilityMapType().
        assertEquals(replaced, component.replace(context, recipe, map, match(a), with));
        assertSame(GTCEuKubeJSCompat.capabilityMapType(), component.type());
        assertEquals("gtceu:capability_map", component.type().id().toString());
    }

    @Test
    void contentJsReplacesTheInnerValueAndKeepsTheChances() {
        // The type is a unit type with id "item" around plain; base returns it from type() and
        // calls itself "item".
        RecipeComponentType<Object> type = RecipeComponentType.unit(ResourceLocation.parse("item"), plain);
        var base = new RecipeComponent<Object>() {
            @Override
            public RecipeComponentType<?> type() {
                return type;
            }

            @Override
            public String toString() {
                return "item";
            }
        };
        var content = new ContentJSMixin<Object>() {
            @Override
            public RecipeComponent<Object> baseComponent() {
                return base;
            }
        };
        RecipeComponent<Content> kubeJS = content;
        // The assertion below reads 5, 10 and 2 back as chance, maxChance and tierChanceBoost.
        Content original = new Content("a", 5, 10, 2);

        assertTrue(kubeJS.matches(cx, original, match("a")));
        // Replacing the inner "a" with "z" keeps 5, 10 and 2; with no match (b) the same Content
        // comes back, and toString builds "item_content" from the base's "item".
        Content replaced = kubeJS.replace(cx, original, match("a"), "z");
        assertEquals(List.of("z", 5, 10, 2), List.of(replaced.content, replaced.chance, replaced.maxChance, replaced.tierChanceBoost));
        assertSame(original, content.replace(context, recipe, original, match("b"), "z"));
        assertSame(type, content.type());
        assertEquals("item_content", content.toString());
    }

    @Test
    void javaMapReplacesValuesAndItsTypeDecodesKeyAndValue() {
        var component = new JavaMapRecipeComponentMixin<String, Object>() {
            @Override
            public RecipeComponent<Object> value() {
                return plain;
            }
        };
        RecipeComponent<Map<String, Object>> kubeJS = component;
        // Only values are matched: "a" under x becomes "z" while y keeps "b", and a replace that
        // matches nothing returns the original map instance.
        Map<String, Object> original = Map.of("x", "a", "y", "b");

        assertEquals(Map.of("x", "z", "y", "b"), kubeJS.replace(cx, original, match("a"), "z"));
        assertSame(original, component.replace(context, recipe, original, match("c"), "z"));

        RecipeComponentType<?> type = component.type();
        assertSame(GTCEuKubeJSCompat.javaMapType(), type);
        assertEquals(ResourceLocation.parse("gtceu:java_map"), type.id());
        // The codec looks up the "key" and "value" names through this map, so decoding {key:
        // string, value: item} yields a JavaMapRecipeComponent of plain and
        // GTRecipeComponents.TAG.
        Map<String, RecipeComponent<?>> named = Map.of("string", plain, "item", GTRecipeComponents.TAG);
        var codec = type.mapCodec(new RecipeComponentType.Context(named::get));
        assertEquals(new JavaMapRecipeComponent<>(plain, GTRecipeComponents.TAG), codec.decode(Map.of("key", "string", "value", "item")));
    }

    @Test
    void legacyComponentsGetTheirGtceuTypes() {
        // For each legacy component the type must carry the expected id, have the component itself
        // as its instance, and be the same object on a second lookup.
        Map<RecipeComponent<?>, String> ids = Map.of(GTRecipeComponents.TAG, "gtceu:nbt_tag", GTRecipeComponents.RESOURCE_LOCATION, "gtceu:tag",
                GTRecipeComponents.RECIPE_CAPABILITY, "gtceu:recipe_capability", GTRecipeComponents.CHANCE_LOGIC, "gtceu:chance_logic",
                GTRecipeComponents.RECIPE_CONDITION, "gtceu:recipe_condition", GTRecipeComponents.ENERGY_STACK, "gtceu:energy_stack");
        ids.forEach((component, id) -> {
            RecipeComponentType<?> type = GTCEuKubeJSCompat.legacyComponentType(component);
            assertEquals(id, type.id().toString());
            assertSame(component, type.instance());
            assertSame(type, GTCEuKubeJSCompat.legacyComponentType(component));
        });
        // A legacy component that is none of the known ones has no type, and each call to type()
        // throws again.
        var other = new LegacyGTRecipeComponentMixin() {};
        assertThrows(IllegalArgumentException.class, other::type);
        assertThrows(IllegalArgumentException.class, other::type);
    }

    @Test
    void idRecipeConstructorSetsDefaultsAndReadsValuesForItsRecipe() throws Throwable {
        RecipeSchemaType schemaType = new RecipeSchemaType();
        // wrap returns [the recipe from cx, the raw value], so the result shows which recipe and
        // which value it was given.
        RecipeKey<Object> duration = new RecipeKey<>(new RecipeComponent<>() {
            @Override
            public Object wrap(RecipeScriptContext cx, Object from) {
                return List.of(cx.recipe(), from);
            }
        }, "duration");
        ComponentValueMap given = new ComponentValueMap();
        given.put(duration, 20);
        var constructor = new IDRecipeConstructorMixin() {};
        // The override gives 100 only for schemaType and -1 for any other type, so a stored 100
        // proves setValues passed its own schema type.
        constructor.overrides.put(duration, type -> type == schemaType ? 100 : -1);

        // setValues stores the override 100 on the recipe, while rollypat$getCurrentValue wraps
        // the given 20, giving [recipe, 20].
        constructor.setValues(cx, schemaType, given);
        assertEquals(100, recipe.getValue(duration));
        assertEquals(List.of(recipe, 20), call(IDRecipeConstructorMixin.class, "rollypat$getCurrentValue", constructor,
                given, context, recipe, duration));
    }

    @Test
    void craftingComponentsKeepNonEmptyItemStacksOnly() throws Throwable {
        ItemStack stack = new ItemStack(new Item(), 1);
        // For the non-empty stack, ItemStack.EMPTY and a plain string, the handler always cancels,
        // and it returns the stack itself only for the non-empty stack and null for the other two.
        for (Object value : List.of(stack, ItemStack.EMPTY, "minecraft:stone")) {
            var cir = new CallbackInfoReturnable<ItemStack>("parseItemStack", true);
            call(CraftingComponentsKubeEventMixin.class, "rollypat$parseCurrentItemStack", null, context, value, cir);
            assertTrue(cir.isCancelled());
            assertSame(value == stack ? stack : null, cir.getReturnValue());
        }
    }

    @Test
    void recipeEventListenersFollowServerEvents() throws Throwable {
        // The handler's result follows ServerEvents.RECIPES: false before any listener and true
        // after one is added; the listener stays registered for later tests.
        var before = new CallbackInfoReturnable<Boolean>("recipeEventHasListeners", true);
        call(GTRecipesKubeJSCallWrapperMixin.class, "rollypat$useCurrentKubeJSServerEvents", null, before);
        ServerEvents.RECIPES.listen(new Object());
        var after = new CallbackInfoReturnable<Boolean>("recipeEventHasListeners", true);
        call(GTRecipesKubeJSCallWrapperMixin.class, "rollypat$useCurrentKubeJSServerEvents", null, after);
        assertEquals(List.of(false, true), List.of(before.getReturnValue(), after.getReturnValue()));
    }

    @Test
    void shapedRecipeValidationBlanksEmptyKeysAndAddsTools() {
        var shaped = new GTShapedKubeRecipeMixin() {};
        Ingredient stone = Ingredient.of(new TagKey<Item>(ResourceLocation.parse("c:stones")));
        // With pattern ["ABh", "BhB"] and key A to stone, B to empty, w to stone, the B cells
        // become spaces giving ["A h", " h "], w is dropped with a warning, and h is keyed to the
        // hard hammer's first item tag.
        recipe.setValue(GTShapedRecipeSchema.PATTERN, List.of("ABh", "BhB"));
        recipe.setValue(GTShapedRecipeSchema.KEY, new TinyMap<>(List.of(new TinyMap.Entry<>('A', stone),
                new TinyMap.Entry<>('B', Ingredient.EMPTY), new TinyMap.Entry<>('w', stone))));

        shaped.validate(() -> recipe);
        assertEquals(List.of("A h", " h "), recipe.getValue(GTShapedRecipeSchema.PATTERN));
        assertEquals(List.of(new TinyMap.Entry<>('A', stone), new TinyMap.Entry<>('h', Ingredient.of(GTToolType.HARD_HAMMER.itemTags.getFirst()))),
                Arrays.asList(recipe.getValue(GTShapedRecipeSchema.KEY).entries()));
        assertEquals("Symbol {w} set as key in tooled recipe - overriding", ConsoleJS.SERVER.warnings.getLast());

        // When nothing needs changing, validate keeps the very same pattern and key objects.
        List<String> pattern = List.of("A");
        TinyMap<Character, Ingredient> key = new TinyMap<>(List.of(new TinyMap.Entry<>('A', stone)));
        recipe.setValue(GTShapedRecipeSchema.PATTERN, pattern).setValue(GTShapedRecipeSchema.KEY, key);
        shaped.validate(() -> recipe);
        assertSame(pattern, recipe.getValue(GTShapedRecipeSchema.PATTERN));
        assertSame(key, recipe.getValue(GTShapedRecipeSchema.KEY));

        // A w entry is removed even when the pattern has no tool symbol, leaving only A.
        recipe.setValue(GTShapedRecipeSchema.KEY, new TinyMap<>(List.of(new TinyMap.Entry<>('A', stone), new TinyMap.Entry<>('w', stone))));
        shaped.validate(() -> recipe);
        assertEquals(List.of(new TinyMap.Entry<>('A', stone)), Arrays.asList(recipe.getValue(GTShapedRecipeSchema.KEY).entries()));

        // An empty key fails with "Key map is empty!", but once the pattern is also empty the
        // pattern error is reported, so the pattern is checked first.
        recipe.setValue(GTShapedRecipeSchema.KEY, new TinyMap<>(List.of()));
        assertEquals("Key map is empty!", assertThrows(KubeRuntimeException.class, () -> shaped.validate(() -> recipe)).getMessage());
        recipe.setValue(GTShapedRecipeSchema.PATTERN, List.of());
        assertEquals("Pattern is empty!", assertThrows(KubeRuntimeException.class, () -> shaped.validate(() -> recipe)).getMessage());
    }

    @Test
    void materialPipeItemTintIsOpaque() throws Throwable {
        // For tint index 0 of a material pipe item the returned colour is the material's colour
        // with its top byte set, 0x00AABBCC becoming 0xFFAABBCC; other indices and non-pipe items
        // give -1.
        var cir = new CallbackInfoReturnable<ItemColor>("tintColor", true);
        call(MaterialPipeBlockItemMixin.class, "rollypat$useOpaqueMaterialPipeItemTint", null, cir);
        ItemColor color = cir.getReturnValue();
        ItemStack pipe = new ItemStack(new MaterialPipeBlockItem(new MaterialPipeBlock(new Material(0x00AABBCC))), 1);
        assertEquals(0xFFAABBCC, color.getColor(pipe, 0));
        assertEquals(-1, color.getColor(pipe, 1));
        assertEquals(-1, color.getColor(new ItemStack(new Item(), 1), 0));
    }
}
