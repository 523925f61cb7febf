// Stand-in for Bukkit's HumanEntity: a player's body, with the inventory, the one open and the game mode.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends Entity {

    private final String name;
    private final PlayerInventory inventory;
    private Inventory open;
    private GameMode gameMode = GameMode.SURVIVAL;

    public HumanEntity(String name) {
        this.name = name;
        this.inventory = new PlayerInventory(name + "'s inventory");
    }

    public String getName() {
        return name;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand() {
        ItemStack item = inventory.getItem(inventory.getHeldItemSlot());
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    public Inventory getOpenInventory() {
        // Gives null when nothing is open, while Bukkit returns a view, which shows the player's
        // own inventory when no other is open.
        return open;
    }

    public void openInventory(Inventory inventory) {
        open = inventory;
        System.out.println(name + " opened " + inventory);
    }

    public void closeInventory() {
        if (open != null) {
            System.out.println(name + " closed " + open);
        }
        open = null;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode mode) {
        gameMode = mode;
    }

    @Override
    public String toString() {
        return name;
    }
}
