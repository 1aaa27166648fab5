// Stand-in for Minecraft 1.21.1's FastColor.
package net.minecraft.util;

public final class FastColor {
    private FastColor() {}

    public static final class ARGB32 {
        private ARGB32() {}

        /**
         * Sets the alpha byte, keeping red, green and blue.
         */
        public static int opaque(int color) {
            return color | 0xFF000000;
        }
    }
}
