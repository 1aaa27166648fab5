// Stand-in for GTCEu 7.0.2's Material: its colour, as 0xRRGGBB.
package com.gregtechceu.gtceu.api.data.chemical.material;

public class Material {
    private final int materialRGB;

    public Material(int materialRGB) {
        this.materialRGB = materialRGB;
    }

    public int getMaterialRGB() {
        return materialRGB;
    }
}
