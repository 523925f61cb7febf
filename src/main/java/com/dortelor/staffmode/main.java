/*
 * Wires up a Bukkit staff-mode plugin: on enable it registers a separate Commands executor for
 * each of four commands, registers the StaffMode listener and writes the default config. A
 * repeating task then keeps players in StaffMode.vanish hidden from anyone without staffmode.see.
 * On disable it clears the shared static lists StaffMode.pvp, StaffMode.vanish and Commands.staff
 * for online players. Players in staff mode also get their saved inventory back from
 * Inventories/<name>.yml, lose flight unless in creative, and become visible again.
 */
package com.dortelor.staffmode;

import java.io.File;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class main extends JavaPlugin {

    /**
     * Set first thing in onEnable so the listener and onDisable can reach the data folder and
     * config through it.
     */
    public static main instance;

    public void onEnable() {
        instance = this;
        getCommand("staffmode").setExecutor(new Commands());
        getCommand("smreload").setExecutor(new Commands());
        getCommand("smchat").setExecutor(new Commands());
        getCommand("smc").setExecutor(new Commands());
        getServer().getPluginManager().registerEvents(new StaffMode(instance), this);

        // saveDefaultConfig only writes config.yml when it does not exist yet, so edits made on
        // disk are kept.
        saveDefaultConfig();
        getConfig().options().copyDefaults(true);
        saveDefaultConfig();

        // Every tick, hide vanished staff from players without the see permission
        Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
            @Override
            public void run() {
                // With delay 0 and period 1 this runs every tick, so a player who joins without
                // staffmode.see has vanished staff hidden within one tick.
                for (Player p : StaffMode.vanish) {
                    for (Player p2 : Bukkit.getOnlinePlayers()) {
                        if (!p2.hasPermission("staffmode.see")) {
                            p2.hidePlayer(p);
                        }
                    }
                }
            }
        }, 0, 1);
        Bukkit.getServer().getConsoleSender().sendMessage(" ");
        Bukkit.getServer().getConsoleSender().sendMessage(" ");
        Bukkit.getServer().getConsoleSender().sendMessage("§3§lStaffMode §7[§rStaffMode§7]");
        Bukkit.getServer().getConsoleSender().sendMessage("§f      By Northwind");
        Bukkit.getServer().getConsoleSender().sendMessage(" ");
        Bukkit.getServer().getConsoleSender().sendMessage(" ");
    }

    public void onDisable() {

        saveDefaultConfig();

        for(Player p : Bukkit.getOnlinePlayers()){
            // 0.1 is Bukkit's default fly speed, undoing any speed change made while in staff
            // mode.
            p.setFlySpeed(0.1F);
            if(StaffMode.pvp.contains(p)){
                StaffMode.pvp.remove(p);
            }

            if(StaffMode.vanish.contains(p)){
                StaffMode.vanish.remove(p);
            }

            if(Commands.staff.contains(p)) {
                // The inventory is cleared first so that staff-mode items do not survive the
                // restore.
                p.getInventory().clear();
                String playerName = p.getName();
                File userdata = new File(instance.getDataFolder(), File.separator + "Inventories");
                File f = new File(userdata, File.separator + playerName + ".yml");
                FileConfiguration playerData = YamlConfiguration.loadConfiguration(f);

                // The saved armor and content lists are copied into arrays of their own size,
                // because setArmorContents and setContents take arrays.
                ItemStack[] content = new ItemStack[((List<ItemStack>) playerData.get("inventory.armor")).size()];
                content = ((List<ItemStack>) playerData.get("inventory.armor")).toArray(content);
                p.getInventory().setArmorContents(content);

                content = new ItemStack[((List<ItemStack>) playerData.get("inventory.content")).size()];
                content = ((List<ItemStack>) playerData.get("inventory.content")).toArray(content);
                p.getInventory().setContents(content);

                Commands.staff.remove(p);

                // Creative players keep flight, since creative mode grants it anyway.
                if(!(p.getGameMode().equals(GameMode.CREATIVE))){
                    p.setAllowFlight(false);
                }

                // Undoes any hiding of this player, whether from vanish or not.
                for(Player p2 : Bukkit.getOnlinePlayers()){
                    p2.showPlayer(p);
                }

                FileConfiguration config = instance.getConfig();
                if(!config.getString("disable").equals("")){
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("prefix") + " " + config.getString("disable")));
                }
            }
        }
    }
}
