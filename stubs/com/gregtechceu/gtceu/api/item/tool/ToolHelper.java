// Stand-in for GTCEu 7.0.2's ToolHelper: the crafting symbols of GT's tools.
package com.gregtechceu.gtceu.api.item.tool;

import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class ToolHelper {
    private static final Map<Character, GTToolType> TOOLS = Stream.of(
                    GTToolType.HARD_HAMMER, GTToolType.WRENCH, GTToolType.FILE,
                    GTToolType.SAW, GTToolType.SCREWDRIVER, GTToolType.WIRE_CUTTER)
            .collect(Collectors.toMap(tool -> tool.symbol, Function.identity()));

    private ToolHelper() {}

    public static Set<Character> getToolSymbols() {
        return TOOLS.keySet();
    }

    public static GTToolType getToolFromSymbol(char symbol) {
        return TOOLS.get(symbol);
    }
}
