// Stand-in for Bukkit's ItemStack: a material, an amount, a damage value and a meta, kept in YAML as a tagged map.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Amount and damage are fixed once the stack is built, unlike Bukkit's ItemStack, which has
 * setAmount and setDurability.
 */
public class ItemStack {

    private final Material type;
    private final int amount;
    private final short damage;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1, (short) 0);
    }

    public ItemStack(Material type, int amount, short damage) {
        this.type = type;
        this.amount = amount;
        this.damage = damage;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public ItemMeta getItemMeta() {
        if (meta != null) {
            return meta.clone();
        }
        // as on a real server, an empty hand or slot (air) has no meta
        if (type == Material.AIR) {
            return null;
        }
        return type == Material.SKULL_ITEM ? new SkullMeta() : new ItemMeta();
    }

    /**
     * A null meta throws here, whereas Bukkit's setItemMeta(null) clears the meta.
     */
    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta.clone();
        return true;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("==", "org.bukkit.inventory.ItemStack");
        map.put("type", type.name());
        map.put("amount", amount);
        map.put("damage", (int) damage);
        if (meta != null) {
            map.put("name", meta.getDisplayName());
            if (meta instanceof SkullMeta) {
                map.put("skull-owner", ((SkullMeta) meta).getOwner());
            }
        }
        return map;
    }

    public static ItemStack deserialize(Map<?, ?> map) {
        ItemStack item = new ItemStack(Material.valueOf((String) map.get("type")), (Integer) map.get("amount"), ((Integer) map.get("damage")).shortValue());
        if (map.containsKey("name")) {
            item.meta = item.getItemMeta();
            item.meta.setDisplayName((String) map.get("name"));
            if (item.meta instanceof SkullMeta) {
                ((SkullMeta) item.meta).setOwner((String) map.get("skull-owner"));
            }
        }
        return item;
    }

    @Override
    public String toString() {
        String name = meta == null ? null : meta.getDisplayName();
        return type + " x" + amount + (name == null ? "" : " \"" + ChatColor.stripColor(name) + "\"");
    }
}
