// Stand-in for Bukkit's Material.
package org.bukkit;

public enum Material {
    AIR, COMPASS, BOOK, GLASS, BEACON, SLIME_BALL, MAGMA_CREAM, FEATHER, SKULL_ITEM, DIAMOND_SWORD, IRON_HELMET, STONE
}
