// Stand-in for Bukkit's Inventory: a title and a number of slots.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.Material;

public class Inventory {

    private final String title;
    private ItemStack[] items;

    public Inventory(int size, String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    public String getName() {
        return title;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    public void addItem(ItemStack item) {
        // Only an empty slot is filled, and the item is lost when none is free, while Bukkit also
        // stacks onto matching items and returns what did not fit.
        int free = Arrays.asList(items).indexOf(null);
        if (free > -1) {
            items[free] = item;
        }
    }

    public ItemStack[] getContents() {
        return items.clone();
    }

    public void setContents(ItemStack[] contents) {
        items = Arrays.copyOf(contents, items.length);
    }

    public void clear() {
        Arrays.fill(items, null);
    }

    // The title and each slot that holds something, as the stand-in server prints them
    @Override
    public String toString() {
        return "\"" + ChatColor.stripColor(title) + "\" (" + items.length + " slots)" + list(items, 0);
    }

    static String list(ItemStack[] items, int first) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && items[i].getType() != Material.AIR) {
                sb.append(" | ").append(first + i).append(": ").append(items[i]);
            }
        }
        return sb.toString();
    }
}
