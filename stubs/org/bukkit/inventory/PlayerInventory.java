// Stand-in for Bukkit's PlayerInventory: 36 slots, four armour slots (boots first) and the held slot.
package org.bukkit.inventory;

import java.util.Arrays;

public class PlayerInventory extends Inventory {

    private ItemStack[] armor = new ItemStack[4];
    private int heldSlot;

    public PlayerInventory(String title) {
        super(36, title);
    }

    public ItemStack[] getArmorContents() {
        return armor.clone();
    }

    public void setArmorContents(ItemStack[] items) {
        // Any array longer than four is cut to four here, while Bukkit throws
        // IllegalArgumentException.
        armor = Arrays.copyOf(items, 4);
    }

    public void setBoots(ItemStack item) {
        armor[0] = item;
    }

    public void setLeggings(ItemStack item) {
        armor[1] = item;
    }

    public void setChestplate(ItemStack item) {
        armor[2] = item;
    }

    public void setHelmet(ItemStack item) {
        armor[3] = item;
    }

    public int getHeldItemSlot() {
        return heldSlot;
    }

    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("a hotbar slot is 0 to 8");
        }
        heldSlot = slot;
    }

    // armour is listed as slots 36 to 39
    @Override
    public String toString() {
        return super.toString() + list(armor, 36);
    }
}
