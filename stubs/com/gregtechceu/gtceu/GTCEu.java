// Stand-in for GTCEu 7.0.2's main class: its mod id.
package com.gregtechceu.gtceu;

import net.minecraft.resources.ResourceLocation;

public final class GTCEu {
    public static final String MOD_ID = "gtceu";

    private GTCEu() {}

    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
