// Stand-in for Bukkit's InventoryClickEvent.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Built from one inventory and two slot numbers instead of a view; it has no click type or cursor
 * and cannot replace the current item, unlike Bukkit's.
 */
public class InventoryClickEvent extends Event {

    private final HumanEntity whoClicked;
    private final Inventory inventory;
    private final int rawSlot;
    private final int slot;
    private final ItemStack current;

    public InventoryClickEvent(HumanEntity whoClicked, Inventory inventory, int rawSlot, int slot, ItemStack current) {
        this.whoClicked = whoClicked;
        this.inventory = inventory;
        this.rawSlot = rawSlot;
        this.slot = slot;
        this.current = current;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public int getSlot() {
        return slot;
    }

    public ItemStack getCurrentItem() {
        return current;
    }
}
