// Stand-in for Minecraft 1.21.1's ItemStack: an item and a count; empty without either.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private final int count;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        // Minecraft also counts an air stack as empty.
        return item == null || count <= 0;
    }

    public Item getItem() {
        return item;
    }
}
