// Stand-in for KubeJS's ReplacementMatchInfo: the match of a replace call.
package dev.latvian.mods.kubejs.recipe.match;

public record ReplacementMatchInfo(ReplacementMatch match) {
}
