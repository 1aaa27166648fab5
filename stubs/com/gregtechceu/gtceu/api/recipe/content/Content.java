// Stand-in for GTCEu 7.0.2's Content: one recipe input or output with its chances.
package com.gregtechceu.gtceu.api.recipe.content;

public class Content {
    public Object content;
    public int chance;
    public int maxChance;
    public int tierChanceBoost;

    public Content(Object content, int chance, int maxChance, int tierChanceBoost) {
        this.content = content;
        this.chance = chance;
        this.maxChance = maxChance;
        this.tierChanceBoost = tierChanceBoost;
    }
}
