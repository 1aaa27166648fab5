// Stand-in for GTCEu 7.0.2's GTToolType: a GT tool and the item tags of its items.
package com.gregtechceu.gtceu.api.item.tool;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public class GTToolType {
    public static final GTToolType HARD_HAMMER = new GTToolType("hammer", 'h');
    public static final GTToolType WRENCH = new GTToolType("wrench", 'w');
    public static final GTToolType FILE = new GTToolType("file", 'f');
    public static final GTToolType SAW = new GTToolType("saw", 's');
    public static final GTToolType SCREWDRIVER = new GTToolType("screwdriver", 'd');
    public static final GTToolType WIRE_CUTTER = new GTToolType("wire_cutter", 'x');

    public final String name;
    public final char symbol;
    public final List<TagKey<Item>> itemTags;

    private GTToolType(String name, char symbol) {
        this.name = name;
        this.symbol = symbol;
        this.itemTags = List.of(new TagKey<>(ResourceLocation.fromNamespaceAndPath("c", "tools/" + name)));
    }
}
