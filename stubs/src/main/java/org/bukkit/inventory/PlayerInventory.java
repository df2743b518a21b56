// Stand-in for the Minecraft server's API.
package org.bukkit.inventory;

import java.util.Arrays;

public class PlayerInventory {
    /**
     * Only 36 slots; no armor or off-hand.
     */
    private final ItemStack[] items = new ItemStack[36];

    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }
    public ItemStack[] getContents() { return items.clone(); }
    public void clear() { Arrays.fill(items, null); }
}
