/*
 * Reacts to game events for players in staff mode and to the tool items handed out by Commands.
 * For players in Commands.staff, block, drop, pickup and most inventory-click events are
 * cancelled, and their inventory is kept on death. Right-clicks are routed by the held item's
 * translated display name: toggles move a player in or out of the static pvp and vanish lists and
 * swap the item in hotbar slot 2 or 4 two ticks later, while the compass, feather and book open
 * menus titled from config. Menu clicks are matched by inventory title, and quitting clears the
 * lists and restores any saved inventory.
 */
package com.dortelor.staffmode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.Plugin;

 class StaffMode implements Listener {
    
    /**
     * Set by the constructor and used only as the owner of the delayed item swaps, so an instance
     * must exist before any toggle item is clicked.
     */
    public static Plugin plugin;
    
    public StaffMode(Plugin plugin) {
        StaffMode.plugin = plugin;
    }
     
    /**
     * Players with PvP turned off; the pvp handler cancels damage when either the victim or the
     * attacking player is listed.
     */
    public static ArrayList<Player> pvp = new ArrayList<Player>();
    /**
     * Shared with Commands, which adds players on entering staff mode and removes them on leaving.
     */
    public static ArrayList<Player> vanish = new ArrayList<>();
    
    @EventHandler
    public void smplace(BlockPlaceEvent event) {
        // Every handler fetches the configuration per event, so values loaded by smreload apply at
        // once.
        FileConfiguration config = main.instance.getConfig();
        Player p = event.getPlayer();
        if(Commands.staff.contains(p)){
            // An empty place-block text makes the cancel silent.
            if(!config.getString("place-block").equals("")) {
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("prefix") + " " + config.getString("place-block")));
            }
            event.setCancelled(true);
        }
    }
    
    @EventHandler
    public void smbreak(BlockBreakEvent event) {
        FileConfiguration config = main.instance.getConfig();
        Player p = event.getPlayer();
        if(Commands.staff.contains(p)){
            if(!config.getString("break-block").equals("")) {
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("prefix") + " " + config.getString("break-block")));
            }
            event.setCancelled(true);
        }    
    }
    
    @EventHandler
    public void smiclick(InventoryClickEvent event) {
        FileConfiguration config = main.instance.getConfig();
        Player p = (Player)event.getWhoClicked();
        if(Commands.staff.contains(p)){
            // A staff player's click is cancelled unless the open inventory's title equals the
            // translated online-gui text, which leaves the player-head menu usable. Speed-menu and
            // inventory-view clicks are cancelled here, yet guiclick still acts on speed-menu
            // clicks because it does not check cancellation.
            if(!event.getInventory().getName().equalsIgnoreCase(ChatColor.translateAlternateColorCodes('&', config.getString("online-gui")))) {
                event.setCancelled(true);
            }
        }
    }
    
    @EventHandler
    public void smdrop(PlayerDropItemEvent event) {
        Player p = event.getPlayer();
        if(Commands.staff.contains(p)){
            event.setCancelled(true);
        } 
    }
    
    @EventHandler
    public void smget(PlayerPickupItemEvent event) {
        Player p = event.getPlayer();
        if(Commands.staff.contains(p)) {
            event.setCancelled(true);
        }
    }
    
    @EventHandler
    public void invsee(PlayerInteractEntityEvent event) {
        FileConfiguration config = main.instance.getConfig();
        Player p = event.getPlayer();
        // The book is found by display name alone; hasItemMeta and the null check keep unnamed
        // items away from the equals comparison.
        if(p.getItemInHand().hasItemMeta() && p.getItemInHand().getItemMeta().getDisplayName() != null && p.getItemInHand().getItemMeta().getDisplayName()
        .equals(ChatColor.translateAlternateColorCodes('&', config.getString("book")))) {
            if (event.getRightClicked() instanceof Player) {
                Player p2 = (Player)event.getRightClicked();
                String invgui = config.getString("inv-gui");
                // inv-gui may hold %player%, replaced by the target's name, e.g. "&8%player%" with
                // target Builder1 becomes "&8Builder1" before color translation.
                if(invgui.contains("%player%")) {
                    invgui = invgui.replace("%player%", p2.getName());
                }
                // A new 36-slot inventory with no holder is filled once from the target's contents
                // when clicked, so later changes to the target do not appear in it; smiclick
                // cancels staff clicks inside it.
                Inventory inv = Bukkit.createInventory(null, 36, ChatColor.translateAlternateColorCodes('&', invgui));
                inv.setContents(p2.getInventory().getContents());
                p.openInventory(inv);
            } else {
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("prefix") + " " + config.getString("inv-error")));
            }
        } 
    }
    
    @EventHandler
    public void pvpoff(PlayerInteractEvent event) {
        FileConfiguration config = main.instance.getConfig();
        final Player p = event.getPlayer();
        final ItemStack pvpOnItem = new ItemStack(Material.MAGMA_CREAM);
        
        // Precedence groups this as (action not null and RIGHT_CLICK_AIR) or RIGHT_CLICK_BLOCK, so
        // either right-click qualifies and left-clicks or physical actions do not.
        if((event.getAction() != null && event.getAction() == Action.RIGHT_CLICK_AIR ||
        event.getAction() == Action.RIGHT_CLICK_BLOCK) 
        && p.getItemInHand().hasItemMeta() && p.getItemInHand().getItemMeta().getDisplayName() != null
        && p.getItemInHand().getItemMeta().getDisplayName()
        .equals(ChatColor.translateAlternateColorCodes('&', config.getString("pvp-off")))) {
            
            StaffMode.pvp.add(p);

            ItemMeta pvpOnMeta = pvpOnItem.getItemMeta();
            pvpOnMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', config.getString("pvp-on")));
            pvpOnItem.setItemMeta(pvpOnMeta);

            // The swap to the pvp-on item waits two ticks because this same interact event also
            // reaches pvpon; if slot 4 changed now, that handler could see the new item and switch
            // the state straight back. Slot 4 is where Commands put the toggle, and smiclick keeps
            // staff from moving it.
            Bukkit.getScheduler().scheduleSyncDelayedTask(plugin,new Runnable(){
                @Override
                public void run() {
                  p.getInventory().setItem(4, pvpOnItem);
                }
              }, 2L);
            
            if(!config.getString("pvp-off-msg").equals("")) {
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("prefix") + " " + config.getString("pvp-off-msg")));
            }
        }
    }
    
    @EventHandler
    public void pvpon(PlayerInteractEvent event) {
         FileConfiguration config = main.instance.getConfig();
         final Player p = event.getPlayer();
         final ItemStack pvpOffItem = new ItemStack(Material.SLIME_BALL);
        
        if((event.getAction() != null && event.getAction() == Action.RIGHT_CLICK_AIR ||
        event.getAction() == Action.RIGHT_CLICK_BLOCK) 
        && p.getItemInHand().hasItemMeta() && p.getItemInHand().getItemMeta().getDisplayName() != null
        && p.getItemInHand().getItemMeta().getDisplayName()
        .equals(ChatColor.translateAlternateColorCodes('&', config.getString("pvp-on")))) {
            
            // Mirror of pvpoff: the player leaves pvp and, after the same two-tick delay, the
            // slime-ball pvp-off item returns to slot 4.
            StaffMode.pvp.remove(p);
            
            ItemMeta pvpOffMeta = pvpOffItem.getItemMeta();
            pvpOffMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', config.getString("pvp-off")));
            pvpOffItem.setItemMeta(pvpOffMeta);
            
            Bukkit.getScheduler().scheduleSyncDelayedTask(plugin,new Runnable(){
                @Override
                public void run() {
                  p.getInventory().setItem(4, pvpOffItem);
                }
              }, 2L);

            if(!config.getString("pvp-on-msg").equals("")) {
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("prefix") + " " + config.getString("pvp-on-msg")));
            }
        }
    }
    
    @EventHandler
    public void vanishoff(PlayerInteractEvent event) {
        FileConfiguration config = main.instance.getConfig();
        final Player p = event.getPlayer();
        final ItemStack vanishOnItem = new ItemStack(Material.BEACON);
        
        if((event.getAction() != null && event.getAction() == Action.RIGHT_CLICK_AIR ||
        event.getAction() == Action.RIGHT_CLICK_BLOCK) 
        && p.getItemInHand().hasItemMeta() && p.getItemInHand().getItemMeta().getDisplayName() != null
        && p.getItemInHand().getItemMeta().getDisplayName()
        .equals(ChatColor.translateAlternateColorCodes('&', config.getString("vanish-off")))) {
        
            // Unlike the PvP toggles, the message and list update happen before the swap is
            // scheduled; the beacon goes into slot 2, where Commands put the vanish toggle.
            ItemMeta vanishOnMeta = vanishOnItem.getItemMeta();
            vanishOnMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', config.getString("vanish-on")));
            vanishOnItem.setItemMeta(vanishOnMeta);

            if(!config.getString("vanish-off-msg").equals("")) {
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("prefix") + " " + config.getString("vanish-off-msg")));
            }
            
            // Leaving vanish shows the player to every online player at once.
            StaffMode.vanish.remove(p);
            for (Player p2 : Bukkit.getOnlinePlayers()) {
                p2.showPlayer(p);
            }
            
            Bukkit.getScheduler().scheduleSyncDelayedTask(plugin,new Runnable(){
                @Override
                public void run() {
                  p.getInventory().setItem(2, vanishOnItem);
                }
              }, 2L);
        }
    }
    
     @EventHandler
    public void vanishon(PlayerInteractEvent event) {
         FileConfiguration config = main.instance.getConfig();
         final Player p = event.getPlayer();
         final ItemStack vanishOffItem = new ItemStack(Material.GLASS);
        
         if((event.getAction() != null && event.getAction() == Action.RIGHT_CLICK_AIR ||
         event.getAction() == Action.RIGHT_CLICK_BLOCK) 
         && p.getItemInHand().hasItemMeta() && p.getItemInHand().getItemMeta().getDisplayName() != null
         && p.getItemInHand().getItemMeta().getDisplayName()
         .equals(ChatColor.translateAlternateColorCodes('&', config.getString("vanish-on")))) {
        
             ItemMeta vanishOffMeta = vanishOffItem.getItemMeta();
             vanishOffMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', config.getString("vanish-off")));
             vanishOffItem.setItemMeta(vanishOffMeta);
            
             if(!config.getString("vanish-on-msg").equals("")) {
                 p.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("prefix") + " " + config.getString("vanish-on-msg")));
             }
             
             // Re-adds the player to vanish; the glass vanish-off item returns to slot 2 two ticks
             // later, so this handler and vanishoff alternate.
             StaffMode.vanish.add(p);
                       
             Bukkit.getScheduler().scheduleSyncDelayedTask(plugin,new Runnable(){
                 @Override
                 public void run() {
                   p.getInventory().setItem(2, vanishOffItem);
                 }
              }, 2L);
        }
    }
     
    @EventHandler
    public void speed(PlayerInteractEvent event) {
         FileConfiguration config = main.instance.getConfig();
         final Player p = event.getPlayer();
       
        if((event.getAction() != null && event.getAction() == Action.RIGHT_CLICK_AIR ||
        event.getAction() == Action.RIGHT_CLICK_BLOCK) 
        && p.getItemInHand().hasItemMeta() && p.getItemInHand().getItemMeta().getDisplayName() != null
        && p.getItemInHand().getItemMeta().getDisplayName()
        .equals(ChatColor.translateAlternateColorCodes('&', config.getString("speed")))) {
        
            // A 9-slot menu titled speed-gui with feathers in slots 2, 4 and 6; guiclick maps the
            // three fixed display names to fly speeds.
            Inventory speed = Bukkit.createInventory(null, 9, ChatColor.translateAlternateColorCodes('&', config.getString("speed-gui")));
        
            ItemStack speedItem1 = new ItemStack(Material.FEATHER);
            ItemMeta speedMeta1 = speedItem1.getItemMeta();
            speedMeta1.setDisplayName("§r§lSpeed I");
            speedItem1.setItemMeta(speedMeta1);
            
            ItemStack speedItem2 = new ItemStack(Material.FEATHER);
            ItemMeta speedMeta2 = speedItem2.getItemMeta();
            speedMeta2.setDisplayName("§r§lSpeed II");
            speedItem2.setItemMeta(speedMeta2);
            
            ItemStack speedItem3 = new ItemStack(Material.FEATHER);
            ItemMeta speedMeta3 = speedItem3.getItemMeta();
            speedMeta3.setDisplayName("§r§lSpeed III");
            speedItem3.setItemMeta(speedMeta3);

            speed.setItem(2, speedItem1);
            speed.setItem(4, speedItem2);
            speed.setItem(6, speedItem3);
            
            p.openInventory(speed);
        }
    }
    
    @EventHandler
    public void gui(PlayerInteractEvent event) {
        FileConfiguration config = main.instance.getConfig();
        final Player p = event.getPlayer();
        
        if((event.getAction() != null && event.getAction() == Action.RIGHT_CLICK_AIR ||
        event.getAction() == Action.RIGHT_CLICK_BLOCK) 
        && p.getItemInHand().hasItemMeta() && p.getItemInHand().getItemMeta().getDisplayName() != null
        && p.getItemInHand().getItemMeta().getDisplayName()
        .equals(ChatColor.translateAlternateColorCodes('&', config.getString("compass")))) {
            // A 54-slot menu titled online-gui with one head per other online player, named after
            // them. addItem returns whatever did not fit and that return is ignored, so at most 54
            // players are listed.
            Inventory gui = Bukkit.createInventory(null, 54, ChatColor.translateAlternateColorCodes('&', config.getString("online-gui")));
            for (Player pls : Bukkit.getOnlinePlayers()) {
                if(!pls.equals(p)) {
                    ItemStack skull = new ItemStack(Material.SKULL_ITEM, 1, (short) 3);
                    SkullMeta smeta = (SkullMeta) skull.getItemMeta();
                    smeta.setOwner(pls.getName());
                    smeta.setDisplayName("§r§l" + pls.getName());
                    skull.setItemMeta(smeta);
                    gui.addItem(skull);
                }
            }         
            p.openInventory(gui);
        }
    }
    
    @EventHandler
    public void guiclick(InventoryClickEvent event){
        Player p = (Player)event.getWhoClicked();
        FileConfiguration config = main.instance.getConfig();
        
        // The title match plus a non-null item with meta gate the speed menu. The three names give
        // fly speeds 0.1, 0.3 and 0.6, and each choice closes the menu and appends the item name
        // to speed-set in the reply.
        if(event.getInventory().getName().equalsIgnoreCase(ChatColor.translateAlternateColorCodes('&', config.getString("speed-gui")))
        && event.getCurrentItem() != null && event.getCurrentItem().hasItemMeta()) {
            if(event.getCurrentItem().getItemMeta().getDisplayName().equals("§r§lSpeed I")){
                p.setFlySpeed(0.1F);
                p.closeInventory();
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("prefix") + " " + config.getString("speed-set") + " " + event.getCurrentItem().getItemMeta().getDisplayName()));
            }
            if(event.getCurrentItem().getItemMeta().getDisplayName().equals("§r§lSpeed II")){
                p.setFlySpeed(0.3F);
                p.closeInventory();
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("prefix") + " " + config.getString("speed-set") + " " + event.getCurrentItem().getItemMeta().getDisplayName()));
            }
            if(event.getCurrentItem().getItemMeta().getDisplayName().equals("§r§lSpeed III")){
                p.setFlySpeed(0.6F);
                p.closeInventory();
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("prefix") + " " + config.getString("speed-set") + " " + event.getCurrentItem().getItemMeta().getDisplayName()));
            }
            
        }
        
        if(event.getInventory().getName().equalsIgnoreCase(ChatColor.translateAlternateColorCodes('&', config.getString("online-gui")))){
            // getSlot differs from getRawSlot for clicks in the player's own inventory below the
            // menu, so only the 54 menu slots are handled.
            if(event.getSlot() != event.getRawSlot())
                return;
            if(event.getCurrentItem() == null)  
                return;
            if(!event.getCurrentItem().hasItemMeta())
                return;
            
            // The head's name is the player's name behind color codes; stripping them gives the
            // plain name, e.g. a bold label for Builder1 yields Builder1, which is looked up
            // exactly. If that player has left since the menu opened, p2 is null and nothing
            // happens.
            String pname = ChatColor.stripColor(event.getCurrentItem().getItemMeta().getDisplayName());
            Player p2 = Bukkit.getPlayerExact(pname);
            
            String tpmsg = config.getString("tp-msg");
            if(p2 != null && tpmsg.contains("%player%")) {
                tpmsg = tpmsg.replace("%player%", p2.getName());
            }
            if(p2 != null){
                p.teleport(p2);
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("prefix") + " " + tpmsg));
            }
        }
    }
   
    
    @EventHandler
    public void death(PlayerDeathEvent event) {
        Player p = event.getEntity();
        if(Commands.staff.contains(p)){
            // Staff keep their items on death, so tool items are not dropped; the inventory saved
            // on disk is untouched.
            event.setKeepInventory(true);
        }
    }
    
    @EventHandler // PVP
    public void pvp(EntityDamageByEntityEvent event) {
        // p2 is null for non-player damagers, and contains(null) is then false. A listed victim is
        // protected from every entity-caused hit, mobs included, while a listed attacker cannot
        // hurt other players.
        Player p2 = event.getDamager() instanceof Player ? (Player)event.getDamager() : null;
        if (event.getEntity() instanceof Player) {
            Player p = (Player)event.getEntity();
            if(StaffMode.pvp.contains(p)) {
                event.setCancelled(true);
            }        
            if(StaffMode.pvp.contains(p2)) {
                event.setCancelled(true);
            }
        }
    }
    
    @EventHandler
    public void offsm(PlayerQuitEvent event) {
        Player p = event.getPlayer();
        // Runs for every quitting player, staff or not: fly speed is reset and both lists are
        // cleaned before the staff check.
        p.setFlySpeed(0.1F);
            
            if(vanish.contains(p)){
                for (Player p2 : Bukkit.getOnlinePlayers()) {
                    p2.showPlayer(p);
                } 
                vanish.remove(p);
            }
            if(pvp.contains(p)){
                pvp.remove(p);
            }
            
            if(Commands.staff.contains(p)){
                
                    // The same restore as the leave branch in Commands, read from the same
                    // per-name file; it needs both keys written on entry.
                    p.getInventory().clear();
                    
                    String playerName = p.getName();
                    final File userdata = new File(main.instance.getDataFolder(), File.separator + "Inventories");
                    File f = new File(userdata, File.separator + playerName + ".yml");
                    FileConfiguration playerData = YamlConfiguration.loadConfiguration(f);
                    
                    ItemStack[] content = ((List<ItemStack>) playerData.get("inventory.armor")).toArray(new ItemStack[0]);
                    p.getInventory().setArmorContents(content);
                    
                    content = ((List<ItemStack>)playerData.get("inventory.content")).toArray(new ItemStack[0]);                    
                    p.getInventory().setContents(content);
                    
                    // Staff membership ends here; pvp and vanish were already cleared above.
                    Commands.staff.remove(p);
                    
                    if(!p.getGameMode().equals(GameMode.CREATIVE)) {
                    p.setAllowFlight(false);
                    }
                    
                    for (Player p2 : Bukkit.getOnlinePlayers()) {
                       p2.showPlayer(p);
                    }
                    
                    FileConfiguration config = main.instance.getConfig();
                    // The disable message goes to the player who is quitting.
                    if(!config.getString("disable").equals("")) {
                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("prefix") + " " + config.getString("disable")));
                    }
            }
        }
}
