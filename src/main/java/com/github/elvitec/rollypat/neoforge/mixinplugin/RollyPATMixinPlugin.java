/*
 * Decides, for every mixin this config lists, whether it is applied, and rewrites several target
 * classes with ASM just before their mixin is merged. shouldApplyMixin maps each exact mixin class
 * name to a presence check in TargetModVersions and rejects every unlisted name. preApply checks
 * the same presence test again and then hands the target ClassNode to one rewrite routine per
 * mixin. Each routine checks the target's internal name, finds a fixed instruction pattern, edits
 * it in place and counts its matches. It throws IllegalStateException when a count differs from
 * the expected layout. The shared helpers (replaceComponentSingletonField, rewriteInvocation,
 * nextExecutable, findMethod) do the instruction matching and splicing.
 */
package com.github.elvitec.rollypat.neoforge.mixinplugin;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Applies mixins only when one of RollyPAT's supported runtime targets is present.
 *
 * <p>The plugin also rewrites some target classes before their mixins are applied.</p>
 */
public final class RollyPATMixinPlugin implements IMixinConfigPlugin {
    /**
     * Fully qualified, dot-separated mixin class names, compared exactly against the
     * mixinClassName that Mixin passes in. If one of these strings does not match its mixin's real
     * name, shouldApplyMixin falls through to its default and that mixin is never applied.
     */
    private static final String REP_EXT_REG_MIXIN =
            "com.github.elvitec.rollypat.neoforge.mixin.repextreg.RecipeManagerMixin";
    private static final String EXPANDED_AE_APPFLUX_MIXIN =
            "com.github.elvitec.rollypat.neoforge.mixin.expandedae"
                    + ".ExpandedAeAppFluxPatternProviderLogicMixin";
    private static final String VS_SODIUM_RENDER_SECTION_MANAGER_MIXIN =
            "com.github.elvitec.rollypat.neoforge.mixin.valkyrienskies"
                    + ".SodiumRenderSectionManagerMixin";
    private static final String VS_MEKANISM_MIXIN =
            "com.github.elvitec.rollypat.neoforge.mixin.valkyrienskies"
                    + ".MekanismRadiationManagerMixin";
    private static final String VS_MODULAR_ROUTERS_MIXIN =
            "com.github.elvitec.rollypat.neoforge.mixin.valkyrienskies"
                    + ".ModularRoutersRouterMenuMixin";
    private static final String GTCEU_PIPE_ITEM_MIXIN =
            "com.github.elvitec.rollypat.neoforge.mixin.gtceu"
                    + ".MaterialPipeBlockItemMixin";
    private static final String GTCEU_KUBEJS_MIXIN =
            "com.github.elvitec.rollypat.neoforge.mixin.gtceu"
                    + ".GTRecipesKubeJSCallWrapperMixin";
    private static final String GTCEU_RECIPE_COMPONENTS_STATIC_MIXIN =
            "com.github.elvitec.rollypat.neoforge.mixin.gtceu"
                    + ".GTRecipeComponentsStaticMixin";
    private static final String GTCEU_RECIPE_SCHEMA_STATIC_MIXIN =
            "com.github.elvitec.rollypat.neoforge.mixin.gtceu"
                    + ".GTRecipeSchemaStaticMixin";
    private static final String GTCEU_SHAPED_SCHEMA_STATIC_MIXIN =
            "com.github.elvitec.rollypat.neoforge.mixin.gtceu"
                    + ".GTShapedRecipeSchemaStaticMixin";
    private static final String GTCEU_LEGACY_COMPONENT_MIXIN =
            "com.github.elvitec.rollypat.neoforge.mixin.gtceu"
                    + ".LegacyGTRecipeComponentMixin";
    private static final String GTCEU_CONTENT_JS_MIXIN =
            "com.github.elvitec.rollypat.neoforge.mixin.gtceu"
                    + ".ContentJSMixin";
    private static final String GTCEU_JAVA_MAP_COMPONENT_MIXIN =
            "com.github.elvitec.rollypat.neoforge.mixin.gtceu"
                    + ".JavaMapRecipeComponentMixin";
    private static final String GTCEU_CAPABILITY_MAP_COMPONENT_MIXIN =
            "com.github.elvitec.rollypat.neoforge.mixin.gtceu"
                    + ".CapabilityMapComponentMixin";
    private static final String GTCEU_PLUGIN_MIXIN =
            "com.github.elvitec.rollypat.neoforge.mixin.gtceu"
                    + ".GTKubeJSPluginMixin";
    private static final String GTCEU_ID_RECIPE_CONSTRUCTOR_MIXIN =
            "com.github.elvitec.rollypat.neoforge.mixin.gtceu"
                    + ".IDRecipeConstructorMixin";
    private static final String GTCEU_CRAFTING_COMPONENTS_MIXIN =
            "com.github.elvitec.rollypat.neoforge.mixin.gtceu"
                    + ".CraftingComponentsKubeEventMixin";
    private static final String GTCEU_SHAPED_KUBE_RECIPE_MIXIN =
            "com.github.elvitec.rollypat.neoforge.mixin.gtceu"
                    + ".GTShapedKubeRecipeMixin";
    private static final String QIO_INTEGRATIONS_MIXIN =
            "com.github.elvitec.rollypat.neoforge.mixin.qiointegrations"
                    + ".QIOIntegrationsNeoForgeMixin";
    private static final String DRUIDS_SPELLS_MIXIN =
            "com.github.elvitec.rollypat.neoforge.mixin.druids"
                    + ".DruidSpellsMixin";
    private static final String DRUIDS_CLIENT_MIXIN =
            "com.github.elvitec.rollypat.neoforge.mixin.druids"
                    + ".DruidsClientMixin";
    private static final String SPECTRUM_AE2_COMPAT_MIXIN =
            "com.github.elvitec.rollypat.neoforge.mixin.spectrum"
                    + ".SpectrumAE2CompatMixin";
    private static final String SPECTRUM_ENTITY_TYPE_MIXIN =
            "com.github.elvitec.rollypat.neoforge.mixin.spectrum"
                    + ".SpectrumEntityTypeMixin";
    private static final String WITHER_REINCARNATED_MUSIC_MIXIN =
            "com.github.elvitec.rollypat.neoforge.mixin.witherreincarnated"
                    + ".HandleWitherMusicEventMixin";
    private static final String ALEXS_CAVES_DELIGHT_BLOCKS_MIXIN =
            "com.github.elvitec.rollypat.neoforge.mixin.alexscavesdelight"
                    + ".ModBlocksMixin";

    /**
     * From here on the constants are JVM internal names (slash-separated) and type descriptors,
     * because ClassNode.name and the owner, name and desc fields of ASM instructions use that form
     * rather than dotted Java names.
     */
    private static final String WITHER_REINCARNATED_MUSIC_CLASS =
            "com/alexander/witherreincarnated/events/HandleWitherMusicEvent";
    private static final String WITHER_REINCARNATED_TICK_MUSIC_METHOD = "tickMusic";
    /**
     * The handler takes one ClientTickEvent$Pre and returns void. The void return is what lets the
     * guard inserted below leave with a bare RETURN.
     */
    private static final String WITHER_REINCARNATED_TICK_MUSIC_DESCRIPTOR =
            "(Lnet/neoforged/neoforge/client/event/ClientTickEvent$Pre;)V";
    private static final String WITHER_REINCARNATED_CLIENT_CONFIG_CLASS =
            "com/alexander/witherreincarnated/config/WRClientConfig";
    private static final String MOD_CONFIG_SPEC_CLASS =
            "net/neoforged/neoforge/common/ModConfigSpec";
    private static final String MOD_CONFIG_SPEC_DESCRIPTOR =
            "Lnet/neoforged/neoforge/common/ModConfigSpec;";

    private static final String ALEXS_CAVES_DELIGHT_BLOCKS_CLASS =
            "net/fixerlink/alexscavesdelight/block/ModBlocks";
    /**
     * The rewrite swaps NEW and <init> on this owner for RotatedFeastBlock. It then feeds the
     * extra constructor arguments from the two BlockShapes static fields, which are read with the
     * VoxelShape array and single VoxelShape descriptors.
     */
    private static final String FARMERS_DELIGHT_REMOVED_SHEPHERDS_PIE_BLOCK =
            "vectorwing/farmersdelight/common/block/ShepherdsPieBlock";
    private static final String FARMERS_DELIGHT_ROTATED_FEAST_BLOCK =
            "vectorwing/farmersdelight/common/block/RotatedFeastBlock";
    private static final String FARMERS_DELIGHT_BLOCK_SHAPES =
            "vectorwing/farmersdelight/common/BlockShapes";
    private static final String VOXEL_SHAPE_DESCRIPTOR =
            "Lnet/minecraft/world/phys/shapes/VoxelShape;";
    private static final String VOXEL_SHAPE_ARRAY_DESCRIPTOR =
            "[Lnet/minecraft/world/phys/shapes/VoxelShape;";

    /**
     * This class and its (IEventBus)V constructor are located by exact name and descriptor. Both
     * must match for the Refined Storage block removal to find its method.
     */
    private static final String QIO_NEOFORGE_CLASS =
            "gg/drak/qiointegrations/neoforge/QIOIntegrationsNeoForge";
    private static final String QIO_NEOFORGE_CONSTRUCTOR =
            "(Lnet/neoforged/bus/api/IEventBus;)V";
    private static final String NEOFORGE_MOD_LIST =
            "net/neoforged/fml/ModList";
    private static final String NEOFORGE_MOD_LIST_DESCRIPTOR =
            "Lnet/neoforged/fml/ModList;";
    /**
     * Compared against the constant of the LDC that follows ModList.get(). The match only succeeds
     * when the constructor loads exactly this mod id string.
     */
    private static final String OPTIONAL_REFINED_STORAGE_MOD_ID = "refinedstorage";
    /**
     * The trailing slash makes startsWith and contains match whole package prefixes, so an owner
     * in a package that merely begins with the same letters does not count as a reference.
     */
    private static final String REFINED_STORAGE_PACKAGE =
            "com/refinedmods/refinedstorage/";
    private static final String QIO_REFINED_STORAGE_PACKAGE =
            "gg/drak/qiointegrations/refinedstorage/";
    /**
     * The rewritten constructor emits an INVOKESTATIC of this name with a (ClassLoader)V
     * descriptor on the target class. A static method with that name and descriptor must therefore
     * exist on the class once the mixin is merged, or the call fails to link at run time.
     */
    private static final String QIO_REFINED_STORAGE_INIT_METHOD =
            "rollypat$initializeRefinedStorage";

    private static final String DRUIDS_SPELLS_CLASS =
            "io/github/rulft44/druids/spell/DruidSpells";
    /**
     * The spell factory is found by this exact name plus a no-argument descriptor returning
     * DruidSpells$Entry.
     */
    private static final String DRUIDS_ROOTSTRIDE_METHOD = "druid_tier_2_passive_1";
    private static final String DRUIDS_ROOTSTRIDE_DESCRIPTOR =
            "()Lio/github/rulft44/druids/spell/DruidSpells$Entry;";
    private static final String SKILL_EFFECTS_CLASS =
            "net/skill_tree_rpgs/effect/SkillEffects";
    private static final String NATURES_GRASP_FIELD = "NATURES_GRASP";
    private static final String EFFECT_ENTRY_DESCRIPTOR =
            "Lnet/spell_engine/api/effect/Effects$Entry;";
    private static final String EFFECT_ENTRY_CLASS =
            "net/spell_engine/api/effect/Effects$Entry";
    private static final String RESOURCE_LOCATION_DESCRIPTOR =
            "Lnet/minecraft/resources/ResourceLocation;";
    /**
     * Bridge method names on DruidSpells and DruidsClient that the rewrites call with
     * INVOKESTATIC. Each needs a static method with the matching descriptor on its owner after the
     * mixin is applied: ()ResourceLocation, ()Z, ()Map and (ResourceLocation)List.
     */
    private static final String DRUIDS_NATURES_GRASP_ID_METHOD =
            "rollypat$naturesGraspId";
    private static final String DRUIDS_CLIENT_CLASS =
            "io/github/rulft44/druids/client/DruidsClient";
    private static final String DRUIDS_SKILL_DEFINITIONS_CLASS =
            "io/github/rulft44/druids/spell/skill/DruidsSkillDefinitions";
    private static final String DRUIDS_SKILL_ENTRIES_FIELD = "ENTRIES";
    private static final String DRUIDS_SKILL_ENTRIES_DESCRIPTOR = "Ljava/util/ArrayList;";
    private static final String DRUIDS_HAS_PUFFISH_SKILLS_METHOD =
            "rollypat$hasPuffishSkills";
    private static final String SKILL_TREE_TRANSLATION_UTIL =
            "net/skill_tree_rpgs/utils/TranslationUtil";
    private static final String DRUIDS_TRANSLATION_RESOLVERS_METHOD =
            "rollypat$translationResolvers";
    private static final String DRUIDS_RESOLVE_SPELL_DETAILS_METHOD =
            "rollypat$resolveSpellDetails";
    private static final String RESOLVE_SPELL_DETAILS_DESCRIPTOR =
            "(Lnet/minecraft/resources/ResourceLocation;)Ljava/util/List;";
    private static final String GTCEU_RECIPE_COMPONENTS_CLASS =
            "com/gregtechceu/gtceu/integration/kjs/recipe/components/GTRecipeComponents";
    private static final String GTCEU_RECIPE_SCHEMA_CLASS =
            "com/gregtechceu/gtceu/integration/kjs/recipe/GTRecipeSchema";
    private static final String GTCEU_SHAPED_SCHEMA_CLASS =
            "com/gregtechceu/gtceu/integration/kjs/recipe/GTShapedRecipeSchema";
    private static final String GTCEU_KUBEJS_PLUGIN_CLASS =
            "com/gregtechceu/gtceu/integration/kjs/GTKubeJSPlugin";
    /**
     * KubeJS types used by the GTCEu rewrites. A RecipeComponentType field plus its instance()
     * call takes the place of old singleton component fields. Later calls on the result then have
     * to go through the RecipeComponent interface.
     */
    private static final String KJS_RECIPE_COMPONENT_CLASS =
            "dev/latvian/mods/kubejs/recipe/component/RecipeComponent";
    private static final String KJS_RECIPE_COMPONENT_DESCRIPTOR =
            "Ldev/latvian/mods/kubejs/recipe/component/RecipeComponent;";
    private static final String KJS_RECIPE_COMPONENT_TYPE_CLASS =
            "dev/latvian/mods/kubejs/recipe/component/RecipeComponentType";
    private static final String KJS_RECIPE_COMPONENT_TYPE_DESCRIPTOR =
            "Ldev/latvian/mods/kubejs/recipe/component/RecipeComponentType;";
    private static final String KJS_RECIPE_KEY_DESCRIPTOR =
            "Ldev/latvian/mods/kubejs/recipe/RecipeKey;";
    private static final String KJS_RECIPE_SCHEMA_CLASS =
            "dev/latvian/mods/kubejs/recipe/schema/RecipeSchema";
    /**
     * The nested class whose NEW/<init> sequences rewriteLegacySetFunctions turns into
     * setOpFunction calls.
     */
    private static final String KJS_OLD_SET_FUNCTION_CLASS =
            "dev/latvian/mods/kubejs/recipe/schema/RecipeSchemaFunction$SetFunction";
    private static final String KJS_BLOCK_STATE_PREDICATE_CLASS =
            "dev/latvian/mods/kubejs/block/state/BlockStatePredicate";

    /**
     * Called after the configuration file is loaded but before any mixins are applied.
     */
    @Override
    public void onLoad(String mixinPackage) {
    }

    /**
     * Gets the mixin config refMap filename.
     */
    @Override
    public String getRefMapperConfig() {
        // Returning null leaves the refmap setting to the mixin config itself.
        return null;
    }

    /**
     * Determines if a mixin should be applied.
     */
    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Only the mixin class name decides the result; targetClassName is ignored. Mixins that
        // share a target mod share one presence check, so all mixins of a group are applied
        // together or skipped together.
        return switch (mixinClassName) {
            case REP_EXT_REG_MIXIN -> TargetModVersions.hasMod("rep_ext_reg");
            case QIO_INTEGRATIONS_MIXIN ->
                    TargetModVersions.hasQioIntegrationsTarget();
            case DRUIDS_SPELLS_MIXIN, DRUIDS_CLIENT_MIXIN ->
                    TargetModVersions.hasDruidsTarget();
            case SPECTRUM_AE2_COMPAT_MIXIN, SPECTRUM_ENTITY_TYPE_MIXIN ->
                    TargetModVersions.hasSpectrumTarget();
            case WITHER_REINCARNATED_MUSIC_MIXIN ->
                    TargetModVersions.hasWitherReincarnatedTarget();
            case EXPANDED_AE_APPFLUX_MIXIN -> TargetModVersions.hasExpandedAeTarget();
            case VS_SODIUM_RENDER_SECTION_MANAGER_MIXIN, VS_MEKANISM_MIXIN,
                 VS_MODULAR_ROUTERS_MIXIN ->
                    TargetModVersions.hasValkyrienSkiesTarget();
            case ALEXS_CAVES_DELIGHT_BLOCKS_MIXIN ->
                    TargetModVersions.hasAlexsCavesDelightTarget();
            case GTCEU_PIPE_ITEM_MIXIN, GTCEU_KUBEJS_MIXIN,
                 GTCEU_RECIPE_COMPONENTS_STATIC_MIXIN, GTCEU_RECIPE_SCHEMA_STATIC_MIXIN,
                 GTCEU_SHAPED_SCHEMA_STATIC_MIXIN, GTCEU_LEGACY_COMPONENT_MIXIN,
                 GTCEU_CONTENT_JS_MIXIN, GTCEU_JAVA_MAP_COMPONENT_MIXIN,
                 GTCEU_CAPABILITY_MAP_COMPONENT_MIXIN, GTCEU_PLUGIN_MIXIN,
                 GTCEU_ID_RECIPE_CONSTRUCTOR_MIXIN, GTCEU_CRAFTING_COMPONENTS_MIXIN,
                 GTCEU_SHAPED_KUBE_RECIPE_MIXIN -> TargetModVersions.hasGtceuTarget();
            // Any mixin name not listed above is never applied, including ones added to the config
            // later without a case here.
            default -> false;
        };
    }

    /**
     * Called after determining which mixins should be applied.
     */
    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    /**
     * Gets a list of mixins to apply in addition to those specified in the mixin config.
     */
    @Override
    public List<String> getMixins() {
        // No mixins are added beyond those in the config.
        return null;
    }

    /**
     * Called immediately before a mixin is applied to a target class.
     */
    @Override
    public void preApply(
            String targetClassName,
            ClassNode targetClass,
            String mixinClassName,
            IMixinInfo mixinInfo
    ) {
        // Mixin names are distinct, so at most one branch runs per call. Each branch checks the
        // same presence test as shouldApplyMixin, so a rewrite only touches a target whose mixin
        // was allowed. Rewrites run here rather than in postApply so that the mixin is merged into
        // the already-edited bytecode.
        if (GTCEU_RECIPE_COMPONENTS_STATIC_MIXIN.equals(mixinClassName)
                && TargetModVersions.hasGtceuTarget()) {
            rewriteGtceuRecipeComponents(targetClass);
        } else if (GTCEU_RECIPE_SCHEMA_STATIC_MIXIN.equals(mixinClassName)
                && TargetModVersions.hasGtceuTarget()) {
            rewriteGtceuRecipeSchema(targetClass);
        } else if (GTCEU_SHAPED_SCHEMA_STATIC_MIXIN.equals(mixinClassName)
                && TargetModVersions.hasGtceuTarget()) {
            rewriteGtceuShapedRecipeSchema(targetClass);
        } else if (GTCEU_PLUGIN_MIXIN.equals(mixinClassName)
                && TargetModVersions.hasGtceuTarget()) {
            rewriteGtceuKubeJsPlugin(targetClass);
        } else if (QIO_INTEGRATIONS_MIXIN.equals(mixinClassName)
                && TargetModVersions.hasQioIntegrationsTarget()) {
            rewriteQioRefinedStorageInitialization(targetClass);
        } else if (DRUIDS_SPELLS_MIXIN.equals(mixinClassName)
                && TargetModVersions.hasDruidsTarget()) {
            rewriteDruidsNaturesGraspReference(targetClass);
        } else if (DRUIDS_CLIENT_MIXIN.equals(mixinClassName)
                && TargetModVersions.hasDruidsTarget()) {
            rewriteDruidsTranslationUtilReferences(targetClass);
        } else if (WITHER_REINCARNATED_MUSIC_MIXIN.equals(mixinClassName)
                && TargetModVersions.hasWitherReincarnatedTarget()) {
            guardWitherReincarnatedMusicConfig(targetClass);
        } else if (ALEXS_CAVES_DELIGHT_BLOCKS_MIXIN.equals(mixinClassName)
                && TargetModVersions.hasAlexsCavesDelightTarget()) {
            rewriteAlexsCavesDelightRemovedShepherdsPieBlock(targetClass);
        }
    }

    /**
     * Makes Wither: Reincarnated's music tick handler return early while its client config
     * spec isn't loaded.
     */
    private static void guardWitherReincarnatedMusicConfig(final ClassNode classNode) {
        // A mismatch means the mixin config pointed this mixin at another class. Throwing stops
        // the rewrite before any instruction of the wrong class is edited.
        if (!WITHER_REINCARNATED_MUSIC_CLASS.equals(classNode.name)) {
            throw new IllegalStateException(
                    "Unexpected Wither: Reincarnated music target class: " + classNode.name
            );
        }

        // Name and descriptor must both match; an overload with another parameter type is not
        // accepted.
        final MethodNode tickMusic = classNode.methods.stream()
                .filter(candidate -> WITHER_REINCARNATED_TICK_MUSIC_METHOD.equals(candidate.name)
                        && WITHER_REINCARNATED_TICK_MUSIC_DESCRIPTOR.equals(candidate.desc))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException(
                        "Could not find Wither: Reincarnated 1.1.0's client music tick handler."
                ));

        // Line-number, frame and label nodes carry no opcode. They are skipped so that first ends
        // on the first real instruction of the handler, or on null if the method has none.
        AbstractInsnNode first = tickMusic.instructions.getFirst();
        while (first != null
                && (first.getType() == AbstractInsnNode.LINE
                || first.getType() == AbstractInsnNode.FRAME
                || first.getType() == AbstractInsnNode.LABEL)) {
            first = first.getNext();
        }
        // The guard goes in only when the handler's first real instruction is the GETSTATIC of
        // WRClientConfig.music_volume as a ModConfigSpec$ConfigValue. Any other opening throws, so
        // a changed handler is never patched blindly.
        if (!(first instanceof FieldInsnNode musicVolume)
                || musicVolume.getOpcode() != Opcodes.GETSTATIC
                || !WITHER_REINCARNATED_CLIENT_CONFIG_CLASS.equals(musicVolume.owner)
                || !"music_volume".equals(musicVolume.name)
                || !"Lnet/neoforged/neoforge/common/ModConfigSpec$ConfigValue;"
                .equals(musicVolume.desc)) {
            throw new IllegalStateException(
                    "Wither: Reincarnated 1.1.0's music handler no longer starts with the expected music_volume config read."
            );
        }

        // The guard's bytecode is GETSTATIC WRClientConfig.SPEC, INVOKEVIRTUAL
        // ModConfigSpec.isLoaded()Z, IFNE configLoaded, RETURN, configLoaded. When isLoaded
        // returns true (1), IFNE jumps past the RETURN and the original body runs. When it returns
        // false (0), the method returns before music_volume is read. The operand stack is empty at
        // both the RETURN and the label.
        final LabelNode configLoaded = new LabelNode();
        final InsnList guard = new InsnList();
        guard.add(new FieldInsnNode(
                Opcodes.GETSTATIC,
                WITHER_REINCARNATED_CLIENT_CONFIG_CLASS,
                "SPEC",
                MOD_CONFIG_SPEC_DESCRIPTOR
        ));
        guard.add(new MethodInsnNode(
                Opcodes.INVOKEVIRTUAL,
                MOD_CONFIG_SPEC_CLASS,
                "isLoaded",
                "()Z",
                false
        ));
        guard.add(new JumpInsnNode(Opcodes.IFNE, configLoaded));
        guard.add(new InsnNode(Opcodes.RETURN));
        guard.add(configLoaded);

        // The guard is inserted directly before the music_volume read, so it runs ahead of every
        // original instruction of the handler.
        tickMusic.instructions.insertBefore(first, guard);
    }

    /**
     * Replaces Alex's Caves Delight's ShepherdsPieBlock allocations with RotatedFeastBlock,
     * passing Farmer's Delight's shepherd's pie shapes and tray shape to its constructor.
     */
    private static void rewriteAlexsCavesDelightRemovedShepherdsPieBlock(
            final ClassNode classNode) {
        if (!ALEXS_CAVES_DELIGHT_BLOCKS_CLASS.equals(classNode.name)) {
            throw new IllegalStateException(
                    "Unexpected Alex's Caves Delight blocks target class: " + classNode.name
            );
        }

        // Allocations and constructor calls are counted separately so the final check can confirm
        // that each rewritten NEW got its matching <init> rewritten as well.
        int typeReplacements = 0;
        int constructorReplacements = 0;
        for (final MethodNode method : classNode.methods) {
            for (AbstractInsnNode instruction = method.instructions.getFirst();
                 instruction != null; instruction = instruction.getNext()) {
                // NEW and the INVOKESPECIAL <init> are separate instructions. The verifier
                // requires the <init> owner to match the uninitialized type that NEW created, so
                // both must be retargeted to RotatedFeastBlock together.
                if (instruction instanceof TypeInsnNode type
                        && type.getOpcode() == Opcodes.NEW
                        && FARMERS_DELIGHT_REMOVED_SHEPHERDS_PIE_BLOCK.equals(type.desc)) {
                    type.desc = FARMERS_DELIGHT_ROTATED_FEAST_BLOCK;
                    typeReplacements++;
                } else if (instruction instanceof MethodInsnNode call
                        && call.getOpcode() == Opcodes.INVOKESPECIAL
                        && FARMERS_DELIGHT_REMOVED_SHEPHERDS_PIE_BLOCK.equals(call.owner)
                        && "<init>".equals(call.name)
                        && "(Lnet/minecraft/world/level/block/state/BlockBehaviour$Properties;Ljava/util/function/Supplier;Z)V"
                        .equals(call.desc)) {
                    // By the time the INVOKESPECIAL runs, the receiver and the original three
                    // arguments (Properties, Supplier, boolean) are on the stack. Pushing
                    // SHEPHERDS_PIE_SHAPES and then TRAY_SHAPE right before the call makes them
                    // the fourth and fifth arguments, in the order the new descriptor expects.
                    final InsnList shapeArguments = new InsnList();
                    shapeArguments.add(new FieldInsnNode(
                            Opcodes.GETSTATIC,
                            FARMERS_DELIGHT_BLOCK_SHAPES,
                            "SHEPHERDS_PIE_SHAPES",
                            VOXEL_SHAPE_ARRAY_DESCRIPTOR
                    ));
                    shapeArguments.add(new FieldInsnNode(
                            Opcodes.GETSTATIC,
                            FARMERS_DELIGHT_BLOCK_SHAPES,
                            "TRAY_SHAPE",
                            VOXEL_SHAPE_DESCRIPTOR
                    ));
                    // The owner and descriptor are edited in place, so the call node stays at the
                    // same spot in the list and the loop's getNext walk is not disturbed.
                    method.instructions.insertBefore(call, shapeArguments);
                    call.owner = FARMERS_DELIGHT_ROTATED_FEAST_BLOCK;
                    call.desc = "(Lnet/minecraft/world/level/block/state/BlockBehaviour$Properties;Ljava/util/function/Supplier;Z"
                            + VOXEL_SHAPE_ARRAY_DESCRIPTOR
                            + VOXEL_SHAPE_DESCRIPTOR
                            + ")V";
                    constructorReplacements++;
                }
            }
        }

        // Exactly three of each are required. For example, three NEWs but only two constructor
        // calls would leave one RotatedFeastBlock allocation initialised by a ShepherdsPieBlock
        // <init>, and that is rejected here.
        if (typeReplacements != 3 || constructorReplacements != 3) {
            throw new IllegalStateException(
                    "Expected Alex's Caves Delight 1.0.28 to contain three ShepherdsPieBlock allocations and three matching constructors, found "
                            + typeReplacements + " allocations and " + constructorReplacements + " constructors."
            );
        }
    }

    /**
     * Replaces the Rootstride factory's NATURES_GRASP effect ID read with a call to a bridge
     * method on DruidSpells.
     */
    private static void rewriteDruidsNaturesGraspReference(final ClassNode classNode) {
        if (!DRUIDS_SPELLS_CLASS.equals(classNode.name)) {
            throw new IllegalStateException(
                    "Unexpected Druids spell target class: " + classNode.name
            );
        }

        // The search stops at the first method whose name and descriptor both match; an absent
        // factory throws.
        final MethodNode rootstride = classNode.methods.stream()
                .filter(candidate -> DRUIDS_ROOTSTRIDE_METHOD.equals(candidate.name)
                        && DRUIDS_ROOTSTRIDE_DESCRIPTOR.equals(candidate.desc))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException(
                        "Could not find Druids 1.2's Rootstride spell factory."
                ));

        int replacements = 0;
        for (AbstractInsnNode instruction = rootstride.instructions.getFirst();
             instruction != null; instruction = instruction.getNext()) {
            // Only a GETSTATIC of SkillEffects.NATURES_GRASP typed as Effects$Entry is a
            // candidate; every other instruction is passed over.
            if (!(instruction instanceof FieldInsnNode skillEffect)
                    || skillEffect.getOpcode() != Opcodes.GETSTATIC
                    || !SKILL_EFFECTS_CLASS.equals(skillEffect.owner)
                    || !NATURES_GRASP_FIELD.equals(skillEffect.name)
                    || !EFFECT_ENTRY_DESCRIPTOR.equals(skillEffect.desc)) {
                continue;
            }

            // nextExecutable skips labels and line numbers. The field read must be followed
            // directly by a GETFIELD of Effects$Entry.id as a ResourceLocation, or the method
            // throws instead of guessing.
            final AbstractInsnNode idInstruction = nextExecutable(skillEffect);
            if (!(idInstruction instanceof FieldInsnNode effectId)
                    || effectId.getOpcode() != Opcodes.GETFIELD
                    || !EFFECT_ENTRY_CLASS.equals(effectId.owner)
                    || !"id".equals(effectId.name)
                    || !RESOURCE_LOCATION_DESCRIPTOR.equals(effectId.desc)) {
                throw new IllegalStateException(
                        "Druids 1.2's NATURES_GRASP access no longer reads Effects.Entry.id as expected."
                );
            }

            // The GETSTATIC/GETFIELD pair pushes one Entry and then swaps it for its
            // ResourceLocation; the single INVOKESTATIC pushes one ResourceLocation, so the net
            // stack effect is unchanged. The new node is assigned to instruction because
            // InsnList.set unlinks the old node, and the loop would otherwise stop at its cleared
            // next link.
            rootstride.instructions.set(skillEffect, instruction = new MethodInsnNode(
                    Opcodes.INVOKESTATIC,
                    DRUIDS_SPELLS_CLASS,
                    DRUIDS_NATURES_GRASP_ID_METHOD,
                    "()" + RESOURCE_LOCATION_DESCRIPTOR,
                    false
            ));
            // Removing the now-orphaned GETFIELD relinks the list, so the loop continues from the
            // instruction that followed it.
            rootstride.instructions.remove(effectId);
            replacements++;
        }

        // Zero matches would leave the original NATURES_GRASP read untouched, and two or more mean
        // the method is not laid out as expected; both throw.
        if (replacements != 1) {
            throw new IllegalStateException(
                    "Expected one Druids 1.2 NATURES_GRASP reference, found " + replacements + "."
            );
        }
    }

    /**
     * Redirects Druids 1.2's client TranslationUtil usages to bridge methods on DruidsClient.
     */
    private static void rewriteDruidsTranslationUtilReferences(final ClassNode classNode) {
        if (!DRUIDS_CLIENT_CLASS.equals(classNode.name)) {
            throw new IllegalStateException(
                    "Unexpected Druids client target class: " + classNode.name
            );
        }

        int resolverFieldReplacements = 0;
        int spellDetailsReplacements = 0;
        for (final MethodNode method : classNode.methods) {
            for (AbstractInsnNode instruction = method.instructions.getFirst();
                 instruction != null; ) {
                // next is captured before any replacement, because InsnList.set unlinks the
                // replaced node and its getNext would then return null.
                final AbstractInsnNode next = instruction.getNext();

                if (instruction instanceof FieldInsnNode field
                        && field.getOpcode() == Opcodes.GETSTATIC
                        && SKILL_TREE_TRANSLATION_UTIL.equals(field.owner)
                        && "resolvers".equals(field.name)
                        && "Ljava/util/Map;".equals(field.desc)) {
                    // GETSTATIC TranslationUtil.resolvers and the ()Map static call each push
                    // exactly one Map, so the stack shape of the surrounding code is unchanged.
                    method.instructions.set(field, new MethodInsnNode(
                            Opcodes.INVOKESTATIC,
                            DRUIDS_CLIENT_CLASS,
                            DRUIDS_TRANSLATION_RESOLVERS_METHOD,
                            "()Ljava/util/Map;",
                            false
                    ));
                    resolverFieldReplacements++;
                } else if (instruction instanceof MethodInsnNode call
                        && call.getOpcode() == Opcodes.INVOKESTATIC
                        && SKILL_TREE_TRANSLATION_UTIL.equals(call.owner)
                        && "resolveSpellDetails".equals(call.name)
                        && RESOLVE_SPELL_DETAILS_DESCRIPTOR.equals(call.desc)) {
                    // The descriptor is kept as is, so the ResourceLocation argument already on
                    // the stack and the List result flow through unchanged; only the owner and
                    // name move to DruidsClient.
                    method.instructions.set(call, new MethodInsnNode(
                            Opcodes.INVOKESTATIC,
                            DRUIDS_CLIENT_CLASS,
                            DRUIDS_RESOLVE_SPELL_DETAILS_METHOD,
                            RESOLVE_SPELL_DETAILS_DESCRIPTOR,
                            false
                    ));
                    spellDetailsReplacements++;
                }
                instruction = next;
            }
        }

        // The layout is accepted only with two resolvers reads and one resolveSpellDetails call
        // across all methods of the class together.
        if (resolverFieldReplacements != 2 || spellDetailsReplacements != 1) {
            throw new IllegalStateException(
                    "Unexpected Druids 1.2 TranslationUtil layout: resolvers="
                            + resolverFieldReplacements + ", resolveSpellDetails="
                            + spellDetailsReplacements + "."
            );
        }

        // The loop guard is added after the redirects, on the same ClassNode, so a layout that
        // fails the checks above is rejected before init is touched.
        guardDruidsPuffishSkillsIntegration(classNode);
    }

    /**
     * Skips Druids' skill-definition loop in the client initializer unless
     * rollypat$hasPuffishSkills returns true.
     */
    private static void guardDruidsPuffishSkillsIntegration(final ClassNode classNode) {
        final MethodNode init = classNode.methods.stream()
                .filter(candidate -> "init".equals(candidate.name)
                        && "()V".equals(candidate.desc))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException(
                        "Could not find Druids 1.2's client initializer."
                ));

        // Exactly one GETSTATIC of DruidsSkillDefinitions.ENTRIES as an ArrayList may appear in
        // init. A second one throws, because it would be unclear which loop to guard.
        FieldInsnNode skillEntriesAccess = null;
        for (AbstractInsnNode instruction = init.instructions.getFirst();
             instruction != null; instruction = instruction.getNext()) {
            if (instruction instanceof FieldInsnNode field
                    && field.getOpcode() == Opcodes.GETSTATIC
                    && DRUIDS_SKILL_DEFINITIONS_CLASS.equals(field.owner)
                    && DRUIDS_SKILL_ENTRIES_FIELD.equals(field.name)
                    && DRUIDS_SKILL_ENTRIES_DESCRIPTOR.equals(field.desc)) {
                if (skillEntriesAccess != null) {
                    throw new IllegalStateException(
                            "Druids 1.2's client initializer contains multiple skill-definition ENTRIES accesses."
                    );
                }
                skillEntriesAccess = field;
            }
        }

        if (skillEntriesAccess == null) {
            throw new IllegalStateException(
                    "Could not locate Druids 1.2's Puffish Skills definition loop."
            );
        }

        // The loop exit is found by scanning forward from the ENTRIES read to the first
        // Iterator.hasNext()Z call that is followed by IFEQ. That IFEQ's label is where control
        // goes once the iterator is exhausted.
        JumpInsnNode loopExit = null;
        for (AbstractInsnNode instruction = skillEntriesAccess.getNext();
             instruction != null; instruction = instruction.getNext()) {
            if (instruction instanceof MethodInsnNode call
                    && call.getOpcode() == Opcodes.INVOKEINTERFACE
                    && "java/util/Iterator".equals(call.owner)
                    && "hasNext".equals(call.name)
                    && "()Z".equals(call.desc)) {
                final AbstractInsnNode jumpInstruction = nextExecutable(instruction);
                if (jumpInstruction instanceof JumpInsnNode jump
                        && jump.getOpcode() == Opcodes.IFEQ) {
                    loopExit = jump;
                    break;
                }
            }
        }

        if (loopExit == null) {
            throw new IllegalStateException(
                    "Could not locate Druids 1.2's Puffish Skills definition-loop exit."
            );
        }

        // The guard is INVOKESTATIC rollypat$hasPuffishSkills()Z and then IFEQ to the loop's exit
        // label. When the bridge returns false (0), the jump skips the ENTRIES read and the whole
        // loop. When it returns true, execution falls through into the original code.
        final InsnList guard = new InsnList();
        guard.add(new MethodInsnNode(
                Opcodes.INVOKESTATIC,
                DRUIDS_CLIENT_CLASS,
                DRUIDS_HAS_PUFFISH_SKILLS_METHOD,
                "()Z",
                false
        ));
        guard.add(new JumpInsnNode(Opcodes.IFEQ, loopExit.label));
        init.instructions.insertBefore(skillEntriesAccess, guard);
    }

    /**
     * Replaces the constructor's block guarded by ModList.get().isLoaded("refinedstorage") with a
     * single call to the static init bridge, passing the instance's class loader. The original
     * block is then deleted up to its IFEQ target label. Finally the whole constructor is checked
     * for any call still naming a Refined Storage type.
     */
    private static void rewriteQioRefinedStorageInitialization(final ClassNode classNode) {
        if (!QIO_NEOFORGE_CLASS.equals(classNode.name)) {
            throw new IllegalStateException(
                    "Unexpected QIO Integrations target class: " + classNode.name
            );
        }

        final MethodNode constructor = classNode.methods.stream()
                .filter(method -> "<init>".equals(method.name)
                        && QIO_NEOFORGE_CONSTRUCTOR.equals(method.desc))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException(
                        "Could not find QIO Integrations 1.0.2's NeoForge constructor."
                ));

        // The block start is ModList.get() followed by LDC "refinedstorage", INVOKEVIRTUAL
        // ModList.isLoaded(String)Z and IFEQ. blockStart is the get call; blockEndJump is the
        // IFEQ, whose label marks the end of the guarded block.
        MethodInsnNode blockStart = null;
        JumpInsnNode blockEndJump = null;
        for (AbstractInsnNode instruction = constructor.instructions.getFirst();
             instruction != null; instruction = instruction.getNext()) {
            if (!(instruction instanceof MethodInsnNode getModList)
                    || getModList.getOpcode() != Opcodes.INVOKESTATIC
                    || !NEOFORGE_MOD_LIST.equals(getModList.owner)
                    || !"get".equals(getModList.name)
                    || !("()" + NEOFORGE_MOD_LIST_DESCRIPTOR).equals(getModList.desc)) {
                continue;
            }

            // nextExecutable returns null when given null, so this chain still runs near the end
            // of the list, and the instanceof tests below then simply fail.
            final AbstractInsnNode modIdInstruction = nextExecutable(instruction);
            final AbstractInsnNode isLoadedInstruction = nextExecutable(modIdInstruction);
            final AbstractInsnNode jumpInstruction = nextExecutable(isLoadedInstruction);
            if (modIdInstruction instanceof LdcInsnNode modId
                    && OPTIONAL_REFINED_STORAGE_MOD_ID.equals(modId.cst)
                    && isLoadedInstruction instanceof MethodInsnNode isLoaded
                    && isLoaded.getOpcode() == Opcodes.INVOKEVIRTUAL
                    && NEOFORGE_MOD_LIST.equals(isLoaded.owner)
                    && "isLoaded".equals(isLoaded.name)
                    && "(Ljava/lang/String;)Z".equals(isLoaded.desc)
                    && jumpInstruction instanceof JumpInsnNode jump
                    && jump.getOpcode() == Opcodes.IFEQ) {
                blockStart = getModList;
                blockEndJump = jump;
                break;
            }
        }

        if (blockStart == null || blockEndJump == null) {
            throw new IllegalStateException(
                    "Could not locate QIO Integrations 1.0.2's Refined Storage initialization block."
            );
        }

        // The target label of the IFEQ ends the removed range; the label itself is kept, so any
        // other jump to it stays valid.
        final AbstractInsnNode blockEnd = blockEndJump.label;
        final InsnList replacement = new InsnList();
        // In a constructor, local 0 is this. this.getClass().getClassLoader() leaves one
        // ClassLoader on the stack, and the (ClassLoader)V call consumes it, so the stack is empty
        // again afterwards. The call runs every time the constructor reaches this point, because
        // no isLoaded test remains around it.
        replacement.add(new VarInsnNode(Opcodes.ALOAD, 0));
        replacement.add(new MethodInsnNode(
                Opcodes.INVOKEVIRTUAL,
                "java/lang/Object",
                "getClass",
                "()Ljava/lang/Class;",
                false
        ));
        replacement.add(new MethodInsnNode(
                Opcodes.INVOKEVIRTUAL,
                "java/lang/Class",
                "getClassLoader",
                "()Ljava/lang/ClassLoader;",
                false
        ));
        replacement.add(new MethodInsnNode(
                Opcodes.INVOKESTATIC,
                QIO_NEOFORGE_CLASS,
                QIO_REFINED_STORAGE_INIT_METHOD,
                "(Ljava/lang/ClassLoader;)V",
                false
        ));
        constructor.instructions.insertBefore(blockStart, replacement);

        // Removes every node from the ModList.get() call up to, but not including, the end label.
        // Reaching null means the label did not come after blockStart in this method's list, so
        // the method throws.
        AbstractInsnNode instruction = blockStart;
        while (instruction != blockEnd) {
            if (instruction == null) {
                throw new IllegalStateException(
                        "QIO Integrations 1.0.2's Refined Storage branch target was not in its constructor."
                );
            }
            final AbstractInsnNode next = instruction.getNext();
            constructor.instructions.remove(instruction);
            instruction = next;
        }

        // Only method-call instructions are checked. An owner or a descriptor that still names
        // either Refined Storage package fails the rewrite instead of leaving a link to an
        // optional type in the constructor.
        for (AbstractInsnNode remaining = constructor.instructions.getFirst();
             remaining != null; remaining = remaining.getNext()) {
            if (remaining instanceof MethodInsnNode method
                    && hasRefinedStorageReference(method.owner, method.desc)) {
                throw new IllegalStateException(
                        "QIO Integrations 1.0.2's constructor still links an optional Refined Storage type: "
                                + method.owner + method.desc
                );
            }
        }
    }

    /**
     * Replaces GTCEu's sized-ingredient component singleton field reads with
     * RecipeComponentType instances.
     */
    private static void rewriteGtceuRecipeComponents(final ClassNode classNode) {
        if (!GTCEU_RECIPE_COMPONENTS_CLASS.equals(classNode.name)) {
            throw new IllegalStateException(
                    "Unexpected GTCEu recipe-components target: " + classNode.name
            );
        }

        // Only the static initializer is rewritten. findMethod throws if the class has none.
        final MethodNode clinit = findMethod(classNode, "<clinit>", "()V");
        // SizedIngredientComponent.NESTED becomes
        // SizedIngredientComponent.SIZED_INGREDIENT.instance(). The fluid variant keeps the field
        // name NESTED and changes only its expected type to RecipeComponentType.
        final int sizedIngredient = replaceComponentSingletonField(
                clinit,
                "dev/latvian/mods/kubejs/recipe/component/SizedIngredientComponent",
                "NESTED",
                "Ldev/latvian/mods/kubejs/recipe/component/SizedIngredientComponent;",
                "SIZED_INGREDIENT"
        );
        final int sizedFluid = replaceComponentSingletonField(
                clinit,
                "dev/latvian/mods/kubejs/recipe/component/SizedFluidIngredientComponent",
                "NESTED",
                "Ldev/latvian/mods/kubejs/recipe/component/SizedFluidIngredientComponent;",
                "NESTED"
        );

        // Each field read must be replaced exactly once; a missing or a repeated read throws.
        if (sizedIngredient != 1 || sizedFluid != 1) {
            throw new IllegalStateException(
                    "Unexpected GTCEu 7.0.2 component initializer: sizedIngredient="
                            + sizedIngredient + ", sizedFluid=" + sizedFluid + "."
            );
        }
    }

    /**
     * Rewrites GTCEu's recipe schema initializer to use RecipeComponentType instances and
     * RecipeComponent interface calls.
     */
    private static void rewriteGtceuRecipeSchema(final ClassNode classNode) {
        if (!GTCEU_RECIPE_SCHEMA_CLASS.equals(classNode.name)) {
            throw new IllegalStateException(
                    "Unexpected GTCEu recipe-schema target: " + classNode.name
            );
        }

        final MethodNode clinit = findMethod(classNode, "<clinit>", "()V");
        // TimeComponent.TICKS is read from the same-named RecipeComponentType field, followed by
        // instance().
        final int ticks = replaceComponentSingletonField(
                clinit,
                "dev/latvian/mods/kubejs/recipe/component/TimeComponent",
                "TICKS",
                "Ldev/latvian/mods/kubejs/recipe/component/TimeComponent;",
                "TICKS"
        );
        // After the field swap, the receiver of key is typed as RecipeComponent rather than
        // TimeComponent, so the call becomes an INVOKEINTERFACE on RecipeComponent with itf set to
        // true.
        final int keyReceiver = rewriteInvocation(
                clinit,
                "dev/latvian/mods/kubejs/recipe/component/TimeComponent",
                "key",
                "(Ljava/lang/String;Ldev/latvian/mods/kubejs/recipe/component/ComponentRole;)Ldev/latvian/mods/kubejs/recipe/RecipeKey;",
                Opcodes.INVOKEINTERFACE,
                KJS_RECIPE_COMPONENT_CLASS,
                "key",
                "(Ljava/lang/String;Ldev/latvian/mods/kubejs/recipe/component/ComponentRole;)Ldev/latvian/mods/kubejs/recipe/RecipeKey;",
                true
        );
        // For the asList call only the return type in the descriptor changes, to
        // ListRecipeComponent. The opcode, owner and name stay the same.
        int asList = 0;
        for (AbstractInsnNode instruction = clinit.instructions.getFirst(); instruction != null;
             instruction = instruction.getNext()) {
            if (instruction instanceof MethodInsnNode call
                    && call.getOpcode() == Opcodes.INVOKEINTERFACE
                    && KJS_RECIPE_COMPONENT_CLASS.equals(call.owner)
                    && "asList".equals(call.name)
                    && "()Ldev/latvian/mods/kubejs/recipe/component/RecipeComponent;"
                    .equals(call.desc)) {
                call.desc = "()Ldev/latvian/mods/kubejs/recipe/component/ListRecipeComponent;";
                asList++;
            }
        }

        // All three edits must occur exactly once each; any other count throws with all three
        // numbers in the message.
        if (ticks != 1 || keyReceiver != 1 || asList != 1) {
            throw new IllegalStateException(
                    "Unexpected GTCEu 7.0.2 recipe schema layout: ticks=" + ticks
                            + ", keyReceiver=" + keyReceiver + ", asList=" + asList + "."
            );
        }
    }

    /**
     * Rewrites GTCEu's shaped-schema initializer: component singleton fields become
     * RecipeComponentType instances, the string grid becomes a list of strings, key factories
     * become RecipeComponent interface calls, and SetFunction allocations become
     * setOpFunction calls.
     */
    private static void rewriteGtceuShapedRecipeSchema(final ClassNode classNode) {
        if (!GTCEU_SHAPED_SCHEMA_CLASS.equals(classNode.name)) {
            throw new IllegalStateException(
                    "Unexpected GTCEu shaped-schema target: " + classNode.name
            );
        }

        final MethodNode clinit = findMethod(classNode, "<clinit>", "()V");
        // Each singleton field below becomes owner.newName:RecipeComponentType plus instance().
        // BOOLEAN is matched by its RecipeComponent descriptor, and the check below expects two
        // reads of it.
        final int itemStack = replaceComponentSingletonField(
                clinit,
                "dev/latvian/mods/kubejs/recipe/component/ItemStackComponent",
                "STRICT_ITEM_STACK",
                "Ldev/latvian/mods/kubejs/recipe/component/ItemStackComponent;",
                "ITEM_STACK"
        );
        final int ingredient = replaceComponentSingletonField(
                clinit,
                "dev/latvian/mods/kubejs/recipe/component/IngredientComponent",
                "INGREDIENT",
                "Ldev/latvian/mods/kubejs/recipe/component/IngredientComponent;",
                "INGREDIENT"
        );
        final int booleanComponents = replaceComponentSingletonField(
                clinit,
                "dev/latvian/mods/kubejs/recipe/component/BooleanComponent",
                "BOOLEAN",
                KJS_RECIPE_COMPONENT_DESCRIPTOR,
                "BOOLEAN"
        );
        final int bookCategory = replaceComponentSingletonField(
                clinit,
                "dev/latvian/mods/kubejs/recipe/component/BookCategoryComponent",
                "CRAFTING_BOOK_CATEGORY",
                "Ldev/latvian/mods/kubejs/recipe/component/EnumComponent;",
                "CRAFTING_BOOK_CATEGORY"
        );
        // STRING_GRID becomes a list component built from STRING; see replaceStringGridComponent.
        final int stringGrid = replaceStringGridComponent(clinit);
        // These receivers now come from instance() and are typed RecipeComponent, so each key or
        // pattern call is retargeted to the RecipeComponent interface with its name and descriptor
        // unchanged.
        final int itemOutput = rewriteInvocation(
                clinit,
                "dev/latvian/mods/kubejs/recipe/component/ItemStackComponent",
                "outputKey",
                "(Ljava/lang/String;)Ldev/latvian/mods/kubejs/recipe/RecipeKey;",
                Opcodes.INVOKEINTERFACE,
                KJS_RECIPE_COMPONENT_CLASS,
                "outputKey",
                "(Ljava/lang/String;)Ldev/latvian/mods/kubejs/recipe/RecipeKey;",
                true
        );
        final int gridOther = rewriteInvocation(
                clinit,
                "dev/latvian/mods/kubejs/recipe/component/StringGridComponent",
                "otherKey",
                "(Ljava/lang/String;)Ldev/latvian/mods/kubejs/recipe/RecipeKey;",
                Opcodes.INVOKEINTERFACE,
                KJS_RECIPE_COMPONENT_CLASS,
                "otherKey",
                "(Ljava/lang/String;)Ldev/latvian/mods/kubejs/recipe/RecipeKey;",
                true
        );
        final int patternKey = rewriteInvocation(
                clinit,
                "dev/latvian/mods/kubejs/recipe/component/IngredientComponent",
                "asPatternKey",
                "()Ldev/latvian/mods/kubejs/recipe/component/RecipeComponent;",
                Opcodes.INVOKEINTERFACE,
                KJS_RECIPE_COMPONENT_CLASS,
                "asPatternKey",
                "()Ldev/latvian/mods/kubejs/recipe/component/RecipeComponent;",
                true
        );
        final int categoryOther = rewriteInvocation(
                clinit,
                "dev/latvian/mods/kubejs/recipe/component/EnumComponent",
                "otherKey",
                "(Ljava/lang/String;)Ldev/latvian/mods/kubejs/recipe/RecipeKey;",
                Opcodes.INVOKEINTERFACE,
                KJS_RECIPE_COMPONENT_CLASS,
                "otherKey",
                "(Ljava/lang/String;)Ldev/latvian/mods/kubejs/recipe/RecipeKey;",
                true
        );
        // Runs last, on the already-edited initializer. It matches NEW SetFunction sequences,
        // which the earlier steps do not touch.
        final int setFunctions = rewriteLegacySetFunctions(clinit);

        // Expected counts are one for each single edit, two for BOOLEAN reads and two for
        // SetFunction sequences; any mismatch throws with every count listed.
        if (itemStack != 1 || ingredient != 1 || booleanComponents != 2
                || bookCategory != 1 || stringGrid != 1 || itemOutput != 1
                || gridOther != 1 || patternKey != 1 || categoryOther != 1
                || setFunctions != 2) {
            throw new IllegalStateException(
                    "Unexpected GTCEu 7.0.2 shaped-schema layout: itemStack="
                            + itemStack + ", ingredient=" + ingredient + ", boolean="
                            + booleanComponents + ", category=" + bookCategory
                            + ", stringGrid=" + stringGrid + ", itemOutput="
                            + itemOutput + ", gridOther=" + gridOther + ", patternKey="
                            + patternKey + ", categoryOther=" + categoryOther
                            + ", setFunctions=" + setFunctions + "."
            );
        }
    }

    /**
     * Renames GTCEu's BlockStatePredicate.ruleTestOf call to wrapRuleTest and removes the
     * obsolete registerRecipeComponents method from its KubeJS plugin.
     */
    private static void rewriteGtceuKubeJsPlugin(final ClassNode classNode) {
        if (!GTCEU_KUBEJS_PLUGIN_CLASS.equals(classNode.name)) {
            throw new IllegalStateException(
                    "Unexpected GTCEu KubeJS plugin target: " + classNode.name
            );
        }

        // Only the name changes, to wrapRuleTest. The static opcode, owner and (Context,
        // Object)RuleTest descriptor are kept, so the arguments already on the stack are passed
        // unchanged.
        int replacements = 0;
        for (final MethodNode method : classNode.methods) {
            for (AbstractInsnNode instruction = method.instructions.getFirst();
                 instruction != null; instruction = instruction.getNext()) {
                if (instruction instanceof MethodInsnNode call
                        && call.getOpcode() == Opcodes.INVOKESTATIC
                        && KJS_BLOCK_STATE_PREDICATE_CLASS.equals(call.owner)
                        && "ruleTestOf".equals(call.name)
                        && ("(Ldev/latvian/mods/rhino/Context;Ljava/lang/Object;)"
                        + "Lnet/minecraft/world/level/levelgen/structure/templatesystem/RuleTest;").equals(call.desc)) {
                    call.name = "wrapRuleTest";
                    replacements++;
                }
            }
        }
        if (replacements != 1) {
            throw new IllegalStateException(
                    "Expected one GTCEu 7.0.2 BlockStatePredicate.ruleTestOf call, found "
                            + replacements + "."
            );
        }

        // The method list is changed while it is being iterated, so the entry is removed through
        // the iterator itself; calling classNode.methods.remove inside a for-each loop would throw
        // ConcurrentModificationException.
        final String oldRegistryDescriptor =
                "(Ldev/latvian/mods/kubejs/recipe/schema/RecipeComponentFactoryRegistry;)V";
        int oldRegistryMethods = 0;
        for (final Iterator<MethodNode> iterator = classNode.methods.iterator(); iterator.hasNext();) {
            final MethodNode method = iterator.next();
            if ("registerRecipeComponents".equals(method.name)
                    && oldRegistryDescriptor.equals(method.desc)) {
                iterator.remove();
                oldRegistryMethods++;
            }
        }
        // Exactly one registerRecipeComponents(RecipeComponentFactoryRegistry)V must be removed;
        // zero or more than one throws.
        if (oldRegistryMethods != 1) {
            throw new IllegalStateException(
                    "Expected one obsolete GTCEu 7.0.2 recipe-component registry method, found "
                            + oldRegistryMethods + "."
            );
        }
    }

    /**
     * Replaces each GETSTATIC owner.oldName:oldDescriptor in method with GETSTATIC
     * owner.newName:RecipeComponentType followed by INVOKEVIRTUAL RecipeComponentType.instance(),
     * and returns how many it replaced (0 if none). The net stack effect is still one reference,
     * but its static type becomes RecipeComponent, so later calls on it must be moved to the
     * interface with rewriteInvocation. For example, TimeComponent.TICKS:TimeComponent becomes
     * TimeComponent.TICKS:RecipeComponentType, then instance().
     */
    private static int replaceComponentSingletonField(
            final MethodNode method,
            final String owner,
            final String oldName,
            final String oldDescriptor,
            final String newName
    ) {
        int replacements = 0;
        for (AbstractInsnNode instruction = method.instructions.getFirst();
             instruction != null; ) {
            // The next node is saved before removal, because InsnList.remove clears the removed
            // node's links.
            final AbstractInsnNode next = instruction.getNext();
            if (instruction instanceof FieldInsnNode field
                    && field.getOpcode() == Opcodes.GETSTATIC
                    && owner.equals(field.owner)
                    && oldName.equals(field.name)
                    && oldDescriptor.equals(field.desc)) {
                final InsnList replacement = new InsnList();
                replacement.add(new FieldInsnNode(
                        Opcodes.GETSTATIC,
                        owner,
                        newName,
                        KJS_RECIPE_COMPONENT_TYPE_DESCRIPTOR
                ));
                replacement.add(new MethodInsnNode(
                        Opcodes.INVOKEVIRTUAL,
                        KJS_RECIPE_COMPONENT_TYPE_CLASS,
                        "instance",
                        "()" + KJS_RECIPE_COMPONENT_DESCRIPTOR,
                        false
                ));
                // The replacement is inserted before the old field read, which is then removed, so
                // it takes the exact place of that read.
                method.instructions.insertBefore(field, replacement);
                method.instructions.remove(field);
                replacements++;
            }
            instruction = next;
        }
        return replacements;
    }

    /**
     * Replaces each GETSTATIC StringGridComponent.STRING_GRID with
     * ListRecipeComponent.create(StringComponent.STRING.instance(), false, false) and returns the
     * count. The pushes are one component and two int zeros for the ZZ parameters. create consumes
     * all three and pushes one ListRecipeComponent, so the net effect is one reference, as before.
     */
    private static int replaceStringGridComponent(final MethodNode method) {
        final String owner = "dev/latvian/mods/kubejs/recipe/component/StringGridComponent";
        final String descriptor =
                "Ldev/latvian/mods/kubejs/recipe/component/StringGridComponent;";
        int replacements = 0;

        for (AbstractInsnNode instruction = method.instructions.getFirst();
             instruction != null; ) {
            final AbstractInsnNode next = instruction.getNext();
            if (instruction instanceof FieldInsnNode field
                    && field.getOpcode() == Opcodes.GETSTATIC
                    && owner.equals(field.owner)
                    && "STRING_GRID".equals(field.name)
                    && descriptor.equals(field.desc)) {
                final InsnList replacement = new InsnList();
                replacement.add(new FieldInsnNode(
                        Opcodes.GETSTATIC,
                        "dev/latvian/mods/kubejs/recipe/component/StringComponent",
                        "STRING",
                        KJS_RECIPE_COMPONENT_TYPE_DESCRIPTOR
                ));
                replacement.add(new MethodInsnNode(
                        Opcodes.INVOKEVIRTUAL,
                        KJS_RECIPE_COMPONENT_TYPE_CLASS,
                        "instance",
                        "()" + KJS_RECIPE_COMPONENT_DESCRIPTOR,
                        false
                ));
                replacement.add(new InsnNode(Opcodes.ICONST_0));
                replacement.add(new InsnNode(Opcodes.ICONST_0));
                replacement.add(new MethodInsnNode(
                        Opcodes.INVOKESTATIC,
                        "dev/latvian/mods/kubejs/recipe/component/ListRecipeComponent",
                        "create",
                        "(" + KJS_RECIPE_COMPONENT_DESCRIPTOR + "ZZ)Ldev/latvian/mods/kubejs/recipe/component/ListRecipeComponent;",
                        false
                ));
                method.instructions.insertBefore(field, replacement);
                method.instructions.remove(field);
                replacements++;
            }
            instruction = next;
        }
        return replacements;
    }

    /**
     * Turns each sequence NEW SetFunction, DUP, GETSTATIC key, ICONST_0, Boolean.valueOf,
     * INVOKESPECIAL <init>, INVOKEVIRTUAL RecipeSchema.function into GETSTATIC key, ICONST_0,
     * Boolean.valueOf, INVOKEVIRTUAL RecipeSchema.setOpFunction(String, RecipeKey, Object), and
     * returns how many it replaced. Only the key and the boxed false are pushed here. The schema
     * receiver and the String argument of setOpFunction are whatever was already on the stack
     * before NEW.
     */
    private static int rewriteLegacySetFunctions(final MethodNode method) {
        int replacements = 0;
        AbstractInsnNode instruction = method.instructions.getFirst();
        while (instruction != null) {
            if (!(instruction instanceof TypeInsnNode create)
                    || create.getOpcode() != Opcodes.NEW
                    || !KJS_OLD_SET_FUNCTION_CLASS.equals(create.desc)) {
                instruction = instruction.getNext();
                continue;
            }

            // Each step skips labels and line numbers. A null anywhere propagates to the rest of
            // the chain and then fails the instanceof checks below.
            final AbstractInsnNode dup = nextExecutable(create);
            final AbstractInsnNode keyInstruction = nextExecutable(dup);
            final AbstractInsnNode falseInstruction = nextExecutable(keyInstruction);
            final AbstractInsnNode boxInstruction = nextExecutable(falseInstruction);
            final AbstractInsnNode constructorInstruction = nextExecutable(boxInstruction);
            final AbstractInsnNode functionInstruction = nextExecutable(constructorInstruction);
            // Any NEW SetFunction that is not followed by exactly this sequence throws, rather
            // than leaving an allocation of the old class in place.
            if (!(dup instanceof InsnNode)
                    || dup.getOpcode() != Opcodes.DUP
                    || !(keyInstruction instanceof FieldInsnNode key)
                    || key.getOpcode() != Opcodes.GETSTATIC
                    || !KJS_RECIPE_KEY_DESCRIPTOR.equals(key.desc)
                    || !(falseInstruction instanceof InsnNode)
                    || falseInstruction.getOpcode() != Opcodes.ICONST_0
                    || !(boxInstruction instanceof MethodInsnNode box)
                    || box.getOpcode() != Opcodes.INVOKESTATIC
                    || !"java/lang/Boolean".equals(box.owner)
                    || !"valueOf".equals(box.name)
                    || !"(Z)Ljava/lang/Boolean;".equals(box.desc)
                    || !(constructorInstruction instanceof MethodInsnNode constructor)
                    || constructor.getOpcode() != Opcodes.INVOKESPECIAL
                    || !KJS_OLD_SET_FUNCTION_CLASS.equals(constructor.owner)
                    || !"<init>".equals(constructor.name)
                    || !(functionInstruction instanceof MethodInsnNode function)
                    || function.getOpcode() != Opcodes.INVOKEVIRTUAL
                    || !KJS_RECIPE_SCHEMA_CLASS.equals(function.owner)
                    || !"function".equals(function.name)) {
                throw new IllegalStateException(
                        "GTCEu 7.0.2's RecipeSchemaFunction.SetFunction bytecode changed unexpectedly."
                );
            }

            // after is the first node past the function call. It bounds the deletion below and is
            // where scanning resumes.
            final AbstractInsnNode after = functionInstruction.getNext();
            final InsnList replacement = new InsnList();
            // A fresh GETSTATIC is built with the matched key's owner, name and descriptor,
            // because the original node is deleted together with the rest of the old sequence.
            replacement.add(new FieldInsnNode(
                    Opcodes.GETSTATIC,
                    key.owner,
                    key.name,
                    key.desc
            ));
            replacement.add(new InsnNode(Opcodes.ICONST_0));
            replacement.add(new MethodInsnNode(
                    Opcodes.INVOKESTATIC,
                    "java/lang/Boolean",
                    "valueOf",
                    "(Z)Ljava/lang/Boolean;",
                    false
            ));
            replacement.add(new MethodInsnNode(
                    Opcodes.INVOKEVIRTUAL,
                    KJS_RECIPE_SCHEMA_CLASS,
                    "setOpFunction",
                    "(Ljava/lang/String;"
                            + "Ldev/latvian/mods/kubejs/recipe/RecipeKey;"
                            + "Ljava/lang/Object;)Ldev/latvian/mods/kubejs/recipe/schema/RecipeSchema;",
                    false
            ));
            // The replacement goes in before NEW. Then every node from NEW through the function
            // call is removed, including any labels or line numbers in between.
            method.instructions.insertBefore(create, replacement);

            AbstractInsnNode remove = create;
            while (remove != after) {
                final AbstractInsnNode next = remove.getNext();
                method.instructions.remove(remove);
                remove = next;
            }
            replacements++;
            instruction = after;
        }
        return replacements;
    }

    /**
     * Retargets, in place, every call in method whose owner, name and descriptor match the old
     * values, whatever its current opcode, and returns the count. The new opcode and itf flag have
     * to agree: an INVOKEINTERFACE call needs itf true, or the emitted class fails verification.
     */
    private static int rewriteInvocation(
            final MethodNode method,
            final String oldOwner,
            final String oldName,
            final String oldDescriptor,
            final int newOpcode,
            final String newOwner,
            final String newName,
            final String newDescriptor,
            final boolean newInterface
    ) {
        int replacements = 0;
        for (AbstractInsnNode instruction = method.instructions.getFirst();
             instruction != null; instruction = instruction.getNext()) {
            if (instruction instanceof MethodInsnNode call
                    && oldOwner.equals(call.owner)
                    && oldName.equals(call.name)
                    && oldDescriptor.equals(call.desc)) {
                call.setOpcode(newOpcode);
                call.owner = newOwner;
                call.name = newName;
                call.desc = newDescriptor;
                call.itf = newInterface;
                replacements++;
            }
        }
        return replacements;
    }

    /**
     * Returns the first method with exactly this name and descriptor. If none exists it throws,
     * naming the class and signature.
     */
    private static MethodNode findMethod(
            final ClassNode classNode,
            final String name,
            final String descriptor
    ) {
        return classNode.methods.stream()
                .filter(method -> name.equals(method.name)
                        && descriptor.equals(method.desc))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException(
                        "Could not find " + classNode.name + "." + name + descriptor + "."
                ));
    }

    /**
     * Returns the first real instruction after the given one. Labels, line numbers and frames
     * report opcode -1 and are skipped. A null argument, or reaching the end of the list, yields
     * null.
     */
    private static AbstractInsnNode nextExecutable(final AbstractInsnNode instruction) {
        AbstractInsnNode next = instruction == null ? null : instruction.getNext();
        while (next != null && next.getOpcode() < 0) {
            next = next.getNext();
        }
        return next;
    }

    /**
     * A type counts as referenced when the owner lies in either package, or the descriptor
     * contains either package path anywhere. For example, an argument typed
     * Lcom/refinedmods/refinedstorage/X; matches through contains even when the owner does not.
     */
    private static boolean hasRefinedStorageReference(
            final String owner,
            final String descriptor
    ) {
        return owner.startsWith(REFINED_STORAGE_PACKAGE)
                || owner.startsWith(QIO_REFINED_STORAGE_PACKAGE)
                || descriptor.contains(REFINED_STORAGE_PACKAGE)
                || descriptor.contains(QIO_REFINED_STORAGE_PACKAGE);
    }

    /**
     * Called immediately after a mixin is applied to a target class.
     */
    @Override
    public void postApply(
            String targetClassName, ClassNode targetClass,
            String mixinClassName, IMixinInfo mixinInfo
    ) {
    }
}
