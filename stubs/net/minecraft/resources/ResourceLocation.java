// Stand-in for Minecraft 1.21.1's ResourceLocation: a namespace:path id compared by value.
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    /**
     * Parses {@code namespace:path}; an id without a colon is in the {@code minecraft} namespace.
     */
    public static ResourceLocation parse(String id) {
        // There is no character check here; Minecraft throws on an invalid id.
        int colon = id.indexOf(':');
        return colon < 0
                ? new ResourceLocation("minecraft", id)
                : new ResourceLocation(id.substring(0, colon), id.substring(colon + 1));
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
