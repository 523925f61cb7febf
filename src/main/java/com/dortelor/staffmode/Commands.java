/*
 * Handles three commands: smreload re-reads the configuration, smchat relays one joined message to
 * every online player with staffmode.msg, and staffmode toggles a player in or out of staff mode.
 * Entering saves armor and inventory to a per-name YAML file, clears the player, enables flight
 * and hands out five named tool items. Leaving loads that file back, resets flight and removes the
 * player from the shared lists. The static staff list, with StaffMode.vanish and StaffMode.pvp, is
 * the state the StaffMode listener reads, and it finds the tool items by the config display names
 * set here.
 */
package com.dortelor.staffmode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Commands implements CommandExecutor{
    
    /**
     * Players currently in staff mode. Membership picks the enter or leave branch below, and
     * StaffMode checks it to cancel building, drops, pickups and clicks and to keep inventories on
     * death.
     */
    public static ArrayList<Player> staff = new ArrayList<Player>();

    @Override
    public boolean onCommand(CommandSender cs, Command cmd, String label, String[] args) {

        // p is null for the console or a command block; only the staffmode branch uses it, and
        // that branch also requires a Player sender.
        Player p = cs instanceof Player ? (Player) cs : null;
        FileConfiguration config = main.instance.getConfig();
        
        // The confirmation is sent before reloadConfig; the handlers fetch getConfig on every
        // call, so later commands and events see the reloaded values.
        if (cmd.getLabel().equalsIgnoreCase("smreload")) {
            if (cs.hasPermission("staffmode.reload")) {
                cs.sendMessage("§aStaffMode reloaded successfully");
                main.instance.reloadConfig(); 
            } else {
                cs.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("prefix") + " " + config.getString("no-perm")));
            }
                 
        }
        
        if (cmd.getLabel().equalsIgnoreCase("smchat")) {
            if (args.length == 0) {
                if (cs.hasPermission("staffmode.msg")) {
                    cs.sendMessage("§fSends a private message to all staff members");
                    cs.sendMessage("§fCorrect Usages:");
                    cs.sendMessage("§f/smchat [message]");
                    cs.sendMessage("§f/smc [message]");
                }
            } else {
                if (cs.hasPermission("staffmode.msg")) {
                    // Arguments are joined with a space after each and the trailing space trimmed,
                    // e.g. ["meet", "at", "spawn"] becomes "meet at spawn".
                    String allArgs = "";
                    StringBuilder sb = new StringBuilder();
                    for (int i=0; i<args.length; i++) {
                        sb.append(args[i]).append(" ");
                    }
                    allArgs = sb.toString().trim();
                    // The sender passed the same permission check, so they also get the line:
                    // chat-prefix, their name, then the text.
                    for (Player p2 : Bukkit.getOnlinePlayers()) {
                        if (p2.hasPermission("staffmode.msg")) {
                        p2.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("chat-prefix") + " &f&l" + cs.getName() + ": &f" + allArgs));
                        }
                    }
                }
            }
            // This runs after both branches above, so a sender without staffmode.msg gets the
            // no-perm reply whether or not arguments were given.
            if (!cs.hasPermission("staffmode.msg")) {
                cs.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("prefix") + " " + config.getString("no-perm")));
            }
        }
        
        if (cmd.getLabel().equalsIgnoreCase("staffmode") && cs instanceof Player) {
            if (p.hasPermission("staffmode.use")) {
                
                // Toggle: a player not in staff takes the enter branch, one already in it takes
                // the leave branch.
                if (!staff.contains(p)) {
                    String playerName = p.getName();
                    // The leave branch and StaffMode's quit handler build the same path,
                    // Inventories/<player name>.yml under the data folder, so a change to it must
                    // be made in all three places.
                    final File userdata = new File(main.instance.getDataFolder(), File.separator + "Inventories");
                    File f = new File(userdata, File.separator + playerName + ".yml");
                    FileConfiguration playerData = YamlConfiguration.loadConfiguration(f);
                    
                    // Armor and main contents are stored as ItemStack arrays under two keys,
                    // overwriting any earlier save; they come back as Lists on leaving.
                    playerData.set("inventory.armor", p.getInventory().getArmorContents());
                    playerData.set("inventory.content", p.getInventory().getContents());
                    
                    try {
                        // A failed save is only logged; the steps below still clear the inventory.
                        playerData.save(f);
                        
                    } catch (IOException ex) {
                        Logger.getLogger(Commands.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    
                    // From here on StaffMode cancels this player's block, drop, pickup and most
                    // inventory-click events.
                    staff.add(p);
                    
                    p.getInventory().clear();
                    
                    p.getInventory().setHelmet(new ItemStack(Material.AIR));
                    p.getInventory().setChestplate(new ItemStack(Material.AIR));
                    p.getInventory().setLeggings(new ItemStack(Material.AIR));
                    p.getInventory().setBoots(new ItemStack(Material.AIR));
                    
                    p.setAllowFlight(true);

                    // Hotbar layout: compass in 0, glass in 2, slime ball in 4, feather in 6, book
                    // in 8. StaffMode matches each by translated display name and later swaps
                    // slots 2 and 4, so the config names must all differ.
                    ItemStack compass = new ItemStack(Material.COMPASS);
                    ItemMeta compassMeta = compass.getItemMeta();
                    compassMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', config.getString("compass")));
                    compass.setItemMeta(compassMeta);
                    p.getInventory().setItem(0, compass);
                    
                    ItemStack book = new ItemStack(Material.BOOK);
                    ItemMeta bookMeta = book.getItemMeta();
                    bookMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', config.getString("book")));
                    book.setItemMeta(bookMeta);
                    p.getInventory().setItem(8, book);
                    
                    ItemStack vanishOffItem = new ItemStack(Material.GLASS);
                    ItemMeta vanishOffMeta = vanishOffItem.getItemMeta();
                    vanishOffMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', config.getString("vanish-off")));
                    vanishOffItem.setItemMeta(vanishOffMeta);
                    p.getInventory().setItem(2, vanishOffItem);
                    
                    ItemStack pvpOffItem = new ItemStack(Material.SLIME_BALL);
                    ItemMeta pvpOffMeta = pvpOffItem.getItemMeta();
                    pvpOffMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', config.getString("pvp-off")));
                    pvpOffItem.setItemMeta(pvpOffMeta);
                    p.getInventory().setItem(4, pvpOffItem);
                    
                    ItemStack speedItem = new ItemStack(Material.FEATHER);
                    ItemMeta speedMeta = speedItem.getItemMeta();
                    speedMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', config.getString("speed")));
                    speedItem.setItemMeta(speedMeta);
                    p.getInventory().setItem(6, speedItem);
                    
                    // The player starts in vanish while holding the vanish-off item, which the
                    // listener treats as the switch out of that list.
                    StaffMode.vanish.add(p);

                    // An empty enable text suppresses the message; the other optional messages
                    // follow the same pattern.
                    if(!config.getString("enable").equals("")) {
                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("prefix") + " " + config.getString("enable")));
                    }
                
                    
                } else {
                    
                    p.getInventory().clear();
                    
                    String playerName = p.getName();
                    final File userdata = new File(main.instance.getDataFolder(), File.separator + "Inventories");
                    File f = new File(userdata, File.separator + playerName + ".yml");
                    FileConfiguration playerData = YamlConfiguration.loadConfiguration(f);
                    
                    // Precondition: the file still holds both keys written on entry. toArray with
                    // a zero-length array returns an array sized to the list.
                    ItemStack[] content = ((List<ItemStack>) playerData.get("inventory.armor")).toArray(new ItemStack[0]);
                    p.getInventory().setArmorContents(content);
                    
                    content = ((List<ItemStack>)playerData.get("inventory.content")).toArray(new ItemStack[0]);                    
                    p.getInventory().setContents(content);
                    
                    p.setFlySpeed(0.1F);
                    
                    if(!p.getGameMode().equals(GameMode.CREATIVE)) {
                    p.setAllowFlight(false);
                    }
                    
                    StaffMode.vanish.remove(p);
                    
                    // Every online player is told to show this player again, whatever the vanish
                    // list held.
                    for (Player p2 : Bukkit.getOnlinePlayers()) {
                       p2.showPlayer(p);
                    }
                    
                    // Leaving staff mode also ends the PvP-off state, so the player can deal and
                    // take player damage again.
                    StaffMode.pvp.remove(p);
                    
                    staff.remove(p);
                    
                    if(!config.getString("disable").equals("")) {
                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("prefix") + " " + config.getString("disable")));
                    }
                }
                
            } else {
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("prefix") + " " + config.getString("no-perm")));
            }
        }
        return false;
    }   
}
