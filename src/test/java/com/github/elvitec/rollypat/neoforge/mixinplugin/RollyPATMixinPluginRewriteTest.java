/*
 * Checks the rewrites that the mixin plugin's preApply makes in the patched mods' classes. Each
 * helper builds a small ClassNode from instruction text that holds just the pattern a rewrite
 * looks for. preApply runs the named mixin's rewrite with the given installed-mod list, and code
 * gives a method's instructions back as text, with class names cut to their simple names, for
 * comparison. Each test checks the rewrite for the exact build and expects IllegalStateException
 * when the pattern is not as expected. The last test expects other builds to leave every class as
 * it was.
 */
package com.github.elvitec.rollypat.neoforge.mixinplugin;

import static com.github.elvitec.rollypat.neoforge.mixinplugin.Asm.cls;
import static com.github.elvitec.rollypat.neoforge.mixinplugin.Asm.code;
import static com.github.elvitec.rollypat.neoforge.mixinplugin.Asm.method;
import static com.github.elvitec.rollypat.neoforge.mixinplugin.Asm.preApply;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.tree.ClassNode;

/**
 * The plugin's preApply rewrites of the patched mods' classes.
 */
class RollyPATMixinPluginRewriteTest {
    /**
     * Installed-mod lists, as id:version:file, naming the one build each rewrite is made for; the
     * last test uses other builds of the same mods.
     */
    private static final List<String> WITHER = List.of("witherreincarnated:1.1.0:witherreincarnated-1.21.1-1.0.5.jar");
    private static final List<String> ACD = List.of("alexscavesdelight:1.0.28:alexscavesdelight-1.0.28.jar");
    private static final List<String> DRUIDS = List.of("druids:1.2+1.21.1:druids-neoforge-1.2+1.21.1.jar");
    private static final List<String> QIO = List.of("qiointegrations:1.0.2:QIOIntegrations-1_21_1-neoforge-1.0.2.jar");
    private static final List<String> GTCEU = List.of("gtceu:7.0.2:gtceu-1.21.1-7.0.2.jar");
    /**
     * KJS and C are the KubeJS recipe and component package paths. KEY is the descriptor of a
     * method taking a String and returning a RecipeKey.
     */
    private static final String KJS = "dev/latvian/mods/kubejs/recipe/";
    private static final String C = KJS + "component/";
    private static final String KEY = "(Ljava/lang/String;)L" + KJS + "RecipeKey;";
    private static final String TU = "GETSTATIC net/skill_tree_rpgs/utils/TranslationUtil.resolvers Ljava/util/Map;";
    /**
     * The instance() call that the rewrites are expected to add after each component read that now
     * yields a RecipeComponentType.
     */
    private static final String INSTANCE = "INVOKEVIRTUAL RecipeComponentType.instance()LRecipeComponent;";

    /**
     * Repeats the whole sequence count times in order: times(2, "A", "B") gives A, B, A, B, and a
     * count of 0 gives an empty list.
     */
    private static List<String> times(int count, String... code) {
        return Collections.nCopies(count, List.of(code)).stream().flatMap(List::stream).toList();
    }

    private static ClassNode clinit(String name, List<String> code) {
        return cls(name, method("<clinit>", "()V", code));
    }

    /**
     * tickMusic with a label, one chosen instruction and RETURN; the rewrite accepts only the
     * music_volume read as that instruction and throws for ACONST_NULL.
     */
    private static ClassNode wither(String first) {
        return cls("com/alexander/witherreincarnated/events/HandleWitherMusicEvent",
                method("tickMusic", "(Lnet/neoforged/neoforge/client/event/ClientTickEvent$Pre;)V", "L0", first, "RETURN"));
    }

    /**
     * The static initializer with blocks constructions of ShepherdsPieBlock via its (Properties,
     * Supplier, boolean) constructor; three are rewritten and two throw.
     */
    private static ClassNode alexsCavesDelight(int blocks) {
        String block = "vectorwing/farmersdelight/common/block/ShepherdsPieBlock";
        return clinit("net/fixerlink/alexscavesdelight/block/ModBlocks", times(blocks, "NEW " + block, "INVOKESPECIAL " + block
                + ".<init> (Lnet/minecraft/world/level/block/state/BlockBehaviour$Properties;Ljava/util/function/Supplier;Z)V"));
    }

    /**
     * Each read loads the NATURES_GRASP entry, takes its id field and pops it; one read is
     * rewritten and two throw.
     */
    private static ClassNode druidSpells(int reads) {
        return cls("io/github/rulft44/druids/spell/DruidSpells", method("druid_tier_2_passive_1",
                "()Lio/github/rulft44/druids/spell/DruidSpells$Entry;", times(reads,
                        "GETSTATIC net/skill_tree_rpgs/effect/SkillEffects.NATURES_GRASP Lnet/spell_engine/api/effect/Effects$Entry;",
                        "GETFIELD net/spell_engine/api/effect/Effects$Entry.id Lnet/minecraft/resources/ResourceLocation;", "POP")));
    }

    /**
     * tooltip reads TranslationUtil.resolvers, then secondRead, then resolves spell details. init
     * loops over DruidsSkillDefinitions.ENTRIES between labels L0 and L1. Passing TU as secondRead
     * gives the two reads the rewrite needs.
     */
    private static ClassNode druidsClient(String secondRead) {
        return cls("io/github/rulft44/druids/client/DruidsClient",
                method("tooltip", "()V", TU, secondRead, "INVOKESTATIC net/skill_tree_rpgs/utils/TranslationUtil.resolveSpellDetails "
                        + "(Lnet/minecraft/resources/ResourceLocation;)Ljava/util/List;"),
                method("init", "()V", "GETSTATIC io/github/rulft44/druids/spell/skill/DruidsSkillDefinitions.ENTRIES Ljava/util/ArrayList;",
                        "ASTORE 0", "L0", "INVOKEINTERFACE java/util/Iterator.hasNext ()Z", "IFEQ L1", "GOTO L0", "L1", "RETURN"));
    }

    /**
     * The constructor registers the Refined Storage factory only when ModList.isLoaded(modId) is
     * true; the rewrite accepts only "refinedstorage" as modId.
     */
    private static ClassNode qio(String modId) {
        return cls("gg/drak/qiointegrations/neoforge/QIOIntegrationsNeoForge", method("<init>", "(Lnet/neoforged/bus/api/IEventBus;)V",
                "INVOKESTATIC net/neoforged/fml/ModList.get ()Lnet/neoforged/fml/ModList;", "LDC " + modId,
                "INVOKEVIRTUAL net/neoforged/fml/ModList.isLoaded (Ljava/lang/String;)Z", "IFEQ L0",
                "NEW gg/drak/qiointegrations/refinedstorage/QioExternalStorageProviderFactory",
                "INVOKEINTERFACE com/refinedmods/refinedstorage/common/api/RefinedStorageApi.addExternalStorageProviderFactory (Ljava/lang/Object;)V",
                "L0", "RETURN"));
    }

    private static ClassNode recipeComponents(String... code) {
        return clinit("com/gregtechceu/gtceu/integration/kjs/recipe/components/GTRecipeComponents", List.of(code));
    }

    private static ClassNode recipeSchema(String... code) {
        return clinit("com/gregtechceu/gtceu/integration/kjs/recipe/GTRecipeSchema", List.of(code));
    }

    /**
     * GTShapedRecipeSchema's static initializer: four components with their key calls, two BOOLEAN
     * reads, then two SetFunction constructions on MIRROR. The first always stores ICONST_0 and
     * the second stores secondSetValue; the test expects ICONST_1 there to throw.
     */
    private static ClassNode shapedSchema(String secondSetValue) {
        List<String> code = new ArrayList<>(List.of(
                "GETSTATIC " + C + "ItemStackComponent.STRICT_ITEM_STACK L" + C + "ItemStackComponent;",
                "INVOKEVIRTUAL " + C + "ItemStackComponent.outputKey " + KEY,
                "GETSTATIC " + C + "StringGridComponent.STRING_GRID L" + C + "StringGridComponent;",
                "INVOKEVIRTUAL " + C + "StringGridComponent.otherKey " + KEY,
                "GETSTATIC " + C + "IngredientComponent.INGREDIENT L" + C + "IngredientComponent;",
                "INVOKEVIRTUAL " + C + "IngredientComponent.asPatternKey ()L" + C + "RecipeComponent;",
                "GETSTATIC " + C + "BookCategoryComponent.CRAFTING_BOOK_CATEGORY L" + C + "EnumComponent;",
                "INVOKEVIRTUAL " + C + "EnumComponent.otherKey " + KEY));
        code.addAll(times(2, "GETSTATIC " + C + "BooleanComponent.BOOLEAN L" + C + "RecipeComponent;"));
        for (String value : List.of("ICONST_0", secondSetValue)) {
            String function = KJS + "schema/RecipeSchemaFunction";
            code.addAll(List.of("NEW " + function + "$SetFunction", "DUP", "GETSTATIC Schema.MIRROR L" + KJS + "RecipeKey;", value,
                    "INVOKESTATIC java/lang/Boolean.valueOf (Z)Ljava/lang/Boolean;",
                    "INVOKESPECIAL " + function + "$SetFunction.<init> (L" + KJS + "RecipeKey;Ljava/lang/Object;)V",
                    "INVOKEVIRTUAL " + KJS + "schema/RecipeSchema.function (Ljava/lang/String;L" + function + ";)L" + KJS + "schema/RecipeSchema;"));
        }
        return clinit("com/gregtechceu/gtceu/integration/kjs/recipe/GTShapedRecipeSchema", code);
    }

    /**
     * registerBindings calls BlockStatePredicate.ruleTestOf. A second method with the given name
     * takes the old RecipeComponentFactoryRegistry; the test expects it removed when named
     * registerRecipeComponents, and a throw for registerEvents.
     */
    private static ClassNode kubeJsPlugin(String registryMethod) {
        return cls("com/gregtechceu/gtceu/integration/kjs/GTKubeJSPlugin",
                method("registerBindings", "()V", "INVOKESTATIC dev/latvian/mods/kubejs/block/state/BlockStatePredicate.ruleTestOf "
                        + "(Ldev/latvian/mods/rhino/Context;Ljava/lang/Object;)Lnet/minecraft/world/level/levelgen/structure/templatesystem/RuleTest;"),
                method(registryMethod, "(L" + KJS + "schema/RecipeComponentFactoryRegistry;)V", "RETURN"));
    }

    @Test
    void witherMusicTickReturnsUntilItsConfigIsLoaded() {
        String volume = "GETSTATIC com/alexander/witherreincarnated/config/WRClientConfig.music_volume "
                + "Lnet/neoforged/neoforge/common/ModConfigSpec$ConfigValue;";
        // The label stays first and the spec check follows it. IFNE L1 skips the early RETURN once
        // ModConfigSpec.isLoaded() is true, and the original music_volume read follows the new
        // label L1.
        assertEquals(List.of("L0", "GETSTATIC WRClientConfig.SPEC LModConfigSpec;", "INVOKEVIRTUAL ModConfigSpec.isLoaded()Z",
                        "IFNE L1", "RETURN", "L1", "GETSTATIC WRClientConfig.music_volume LModConfigSpec$ConfigValue;", "RETURN"),
                code(preApply("witherreincarnated.HandleWitherMusicEventMixin", WITHER, wither(volume)), "tickMusic"));
        assertThrows(IllegalStateException.class,
                () -> preApply("witherreincarnated.HandleWitherMusicEventMixin", WITHER, wither("ACONST_NULL")));
    }

    @Test
    void shepherdsPieBlocksBecomeRotatedFeastBlocks() {
        // Each construction is expected to become a RotatedFeastBlock. The two shape fields are
        // pushed just before the constructor, whose descriptor gains a VoxelShape array and a
        // VoxelShape.
        assertEquals(times(3, "NEW RotatedFeastBlock", "GETSTATIC BlockShapes.SHEPHERDS_PIE_SHAPES [LVoxelShape;",
                        "GETSTATIC BlockShapes.TRAY_SHAPE LVoxelShape;",
                        "INVOKESPECIAL RotatedFeastBlock.<init>(LBlockBehaviour$Properties;LSupplier;Z[LVoxelShape;LVoxelShape;)V"),
                code(preApply("alexscavesdelight.ModBlocksMixin", ACD, alexsCavesDelight(3)), "<clinit>"));
        assertThrows(IllegalStateException.class, () -> preApply("alexscavesdelight.ModBlocksMixin", ACD, alexsCavesDelight(2)));
    }

    @Test
    void rootstrideReadsNaturesGraspIdThroughTheBridge() {
        // The GETSTATIC and GETFIELD pair collapses into one static bridge call that returns the
        // same ResourceLocation, so the POP after it still balances the stack.
        assertEquals(List.of("INVOKESTATIC DruidSpells.rollypat$naturesGraspId()LResourceLocation;", "POP"),
                code(preApply("druids.DruidSpellsMixin", DRUIDS, druidSpells(1)), "druid_tier_2_passive_1"));
        assertThrows(IllegalStateException.class, () -> preApply("druids.DruidSpellsMixin", DRUIDS, druidSpells(2)));
    }

    @Test
    void druidsClientGoesThroughItsBridges() {
        ClassNode client = preApply("druids.DruidsClientMixin", DRUIDS, druidsClient(TU));
        String resolvers = "INVOKESTATIC DruidsClient.rollypat$translationResolvers()LMap;";
        // Both resolvers reads become bridge calls, and so does resolveSpellDetails. In init, a
        // false from rollypat$hasPuffishSkills jumps through IFEQ to the loop's exit label L1, so
        // the ENTRIES loop is skipped.
        assertEquals(List.of(resolvers, resolvers, "INVOKESTATIC DruidsClient.rollypat$resolveSpellDetails(LResourceLocation;)LList;"),
                code(client, "tooltip"));
        assertEquals(List.of("INVOKESTATIC DruidsClient.rollypat$hasPuffishSkills()Z", "IFEQ L1",
                "GETSTATIC DruidsSkillDefinitions.ENTRIES LArrayList;", "ASTORE 0", "L0", "INVOKEINTERFACE Iterator.hasNext()Z",
                "IFEQ L1", "GOTO L0", "L1", "RETURN"), code(client, "init"));
        assertThrows(IllegalStateException.class, () -> preApply("druids.DruidsClientMixin", DRUIDS, druidsClient("ACONST_NULL")));
    }

    @Test
    void qioConstructorLeavesRefinedStorageToTheBridge() {
        // Everything from ModList.get through the factory registration is expected to be replaced.
        // The constructor then passes its own class's loader to the static bridge, and label L0
        // and RETURN stay.
        assertEquals(List.of("ALOAD 0", "INVOKEVIRTUAL Object.getClass()LClass;", "INVOKEVIRTUAL Class.getClassLoader()LClassLoader;",
                        "INVOKESTATIC QIOIntegrationsNeoForge.rollypat$initializeRefinedStorage(LClassLoader;)V", "L0", "RETURN"),
                code(preApply("qiointegrations.QIOIntegrationsNeoForgeMixin", QIO, qio("refinedstorage")), "<init>"));
        assertThrows(IllegalStateException.class, () -> preApply("qiointegrations.QIOIntegrationsNeoForgeMixin", QIO, qio("ae2")));
    }

    @Test
    void gtRecipeComponentsUseComponentTypes() {
        String sized = "GETSTATIC " + C + "SizedIngredientComponent.NESTED L" + C + "SizedIngredientComponent;";
        String fluid = "GETSTATIC " + C + "SizedFluidIngredientComponent.NESTED L" + C + "SizedFluidIngredientComponent;";
        // SizedIngredientComponent.NESTED is expected to become the SIZED_INGREDIENT type, while
        // the fluid one keeps its NESTED name. Both reads now have type RecipeComponentType and
        // are each followed by instance(). A class with only the first read throws.
        assertEquals(List.of("GETSTATIC SizedIngredientComponent.SIZED_INGREDIENT LRecipeComponentType;", INSTANCE,
                        "GETSTATIC SizedFluidIngredientComponent.NESTED LRecipeComponentType;", INSTANCE),
                code(preApply("gtceu.GTRecipeComponentsStaticMixin", GTCEU, recipeComponents(sized, fluid)), "<clinit>"));
        assertThrows(IllegalStateException.class, () -> preApply("gtceu.GTRecipeComponentsStaticMixin", GTCEU, recipeComponents(sized)));
    }

    @Test
    void gtRecipeSchemaUsesTheNewerKubeJsApi() {
        String ticks = "GETSTATIC " + C + "TimeComponent.TICKS L" + C + "TimeComponent;";
        String key = "INVOKEVIRTUAL " + C + "TimeComponent.key (Ljava/lang/String;L" + C + "ComponentRole;)L" + KJS + "RecipeKey;";
        String asList = "INVOKEINTERFACE " + C + "RecipeComponent.asList ()L" + C + "RecipeComponent;";
        // TICKS becomes a type read plus instance(). The TimeComponent key call becomes an
        // interface call on RecipeComponent, and asList now returns ListRecipeComponent. Leaving
        // out asList throws.
        assertEquals(List.of("GETSTATIC TimeComponent.TICKS LRecipeComponentType;", INSTANCE,
                        "INVOKEINTERFACE RecipeComponent.key(LString;LComponentRole;)LRecipeKey;",
                        "INVOKEINTERFACE RecipeComponent.asList()LListRecipeComponent;"),
                code(preApply("gtceu.GTRecipeSchemaStaticMixin", GTCEU, recipeSchema(ticks, key, asList)), "<clinit>"));
        assertThrows(IllegalStateException.class, () -> preApply("gtceu.GTRecipeSchemaStaticMixin", GTCEU, recipeSchema(ticks, key)));
    }

    @Test
    void gtShapedSchemaUsesTheNewerKubeJsApi() {
        // STRICT_ITEM_STACK is expected to become ITEM_STACK. STRING_GRID becomes STRING wrapped
        // by ListRecipeComponent.create with two ICONST_0 flags. The other component owners and
        // key calls move onto the RecipeComponent interface.
        List<String> expected = new ArrayList<>(List.of("GETSTATIC ItemStackComponent.ITEM_STACK LRecipeComponentType;", INSTANCE,
                "INVOKEINTERFACE RecipeComponent.outputKey(LString;)LRecipeKey;", "GETSTATIC StringComponent.STRING LRecipeComponentType;",
                INSTANCE, "ICONST_0", "ICONST_0", "INVOKESTATIC ListRecipeComponent.create(LRecipeComponent;ZZ)LListRecipeComponent;",
                "INVOKEINTERFACE RecipeComponent.otherKey(LString;)LRecipeKey;", "GETSTATIC IngredientComponent.INGREDIENT LRecipeComponentType;",
                INSTANCE, "INVOKEINTERFACE RecipeComponent.asPatternKey()LRecipeComponent;",
                "GETSTATIC BookCategoryComponent.CRAFTING_BOOK_CATEGORY LRecipeComponentType;", INSTANCE,
                "INVOKEINTERFACE RecipeComponent.otherKey(LString;)LRecipeKey;"));
        expected.addAll(times(2, "GETSTATIC BooleanComponent.BOOLEAN LRecipeComponentType;", INSTANCE));
        // Each SetFunction construction loses NEW, DUP and the constructor call and ends in one
        // setOpFunction call. Both stored values are expected to be ICONST_0, which is why
        // ICONST_1 makes preApply throw.
        expected.addAll(times(2, "GETSTATIC Schema.MIRROR LRecipeKey;", "ICONST_0", "INVOKESTATIC Boolean.valueOf(Z)LBoolean;",
                "INVOKEVIRTUAL RecipeSchema.setOpFunction(LString;LRecipeKey;LObject;)LRecipeSchema;"));
        assertEquals(expected, code(preApply("gtceu.GTShapedRecipeSchemaStaticMixin", GTCEU, shapedSchema("ICONST_0")), "<clinit>"));
        assertThrows(IllegalStateException.class,
                () -> preApply("gtceu.GTShapedRecipeSchemaStaticMixin", GTCEU, shapedSchema("ICONST_1")));
    }

    @Test
    void gtKubeJsPluginWrapsRuleTestsAndLosesTheOldRegistry() {
        ClassNode plugin = preApply("gtceu.GTKubeJSPluginMixin", GTCEU, kubeJsPlugin("registerRecipeComponents"));
        // ruleTestOf is expected to become wrapRuleTest with the same descriptor. The old registry
        // method is removed, so registerBindings is the only method left.
        assertEquals(List.of("INVOKESTATIC BlockStatePredicate.wrapRuleTest(LContext;LObject;)LRuleTest;"), code(plugin, "registerBindings"));
        assertEquals(List.of("registerBindings"), plugin.methods.stream().map(m -> m.name).toList());
        assertThrows(IllegalStateException.class, () -> preApply("gtceu.GTKubeJSPluginMixin", GTCEU, kubeJsPlugin("registerEvents")));
    }

    @Test
    void anotherBuildOfTheTargetModLeavesEachClassAsItWas() {
        // Some of these targets would throw for the exact build, such as the ACONST_NULL wither
        // and the RETURN-only initializers. Here preApply must return normally for every one of
        // them.
        Map<String, Supplier<ClassNode>> targets = Map.of(
                "witherreincarnated.HandleWitherMusicEventMixin", () -> wither("ACONST_NULL"),
                "alexscavesdelight.ModBlocksMixin", () -> alexsCavesDelight(3),
                "druids.DruidSpellsMixin", () -> druidSpells(1),
                "druids.DruidsClientMixin", () -> druidsClient(TU),
                "qiointegrations.QIOIntegrationsNeoForgeMixin", () -> qio("refinedstorage"),
                "gtceu.GTRecipeComponentsStaticMixin", () -> recipeComponents("RETURN"),
                "gtceu.GTRecipeSchemaStaticMixin", () -> recipeSchema("RETURN"),
                "gtceu.GTShapedRecipeSchemaStaticMixin", () -> shapedSchema("ICONST_0"),
                "gtceu.GTKubeJSPluginMixin", () -> kubeJsPlugin("registerRecipeComponents"));
        List<String> otherBuilds = List.of("witherreincarnated:1.1.1:witherreincarnated-1.21.1-1.1.1.jar",
                "alexscavesdelight:1.0.29:alexscavesdelight-1.0.29.jar", "druids:1.3+1.21.1:druids-neoforge-1.3+1.21.1.jar",
                "qiointegrations:1.0.3:QIOIntegrations-1_21_1-neoforge-1.0.3.jar", "gtceu:7.0.3:gtceu-1.21.1-7.0.3.jar");
        targets.forEach((mixin, target) -> {
            // target.get() runs a second time, so the comparison uses a freshly built node rather
            // than the one passed to preApply.
            ClassNode node = preApply(mixin, otherBuilds, target.get());
            ClassNode original = target.get();
            // Comparing the method counts catches a removed method, which the per-method code
            // comparison alone would not notice.
            assertEquals(original.methods.size(), node.methods.size(), mixin);
            for (var method : original.methods) {
                assertEquals(code(original, method.name), code(node, method.name), mixin);
            }
        });
    }
}
