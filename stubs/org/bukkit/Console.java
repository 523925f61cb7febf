// Stand-in server's console: runs the server in target/server and reads the players' actions, a line each (see README).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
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
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Console {

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("target", "server"));
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            try {
                act(server, words);
                server.tick(20);
            } catch (RuntimeException e) {
                System.out.println("Not done: " + (e.getMessage() == null ? e : e.getMessage()));
            }
        }
        server.stop();
    }

    static void act(Server server, String[] words) {
        if (words[0].equals("join")) {
            server.join(words[1], Arrays.copyOfRange(words, 2, words.length));
            System.out.println(words[1] + " joined");
            return;
        }
        if (words[0].startsWith("/")) {
            if (!server.dispatchCommand(server.getConsoleSender(), String.join(" ", words).substring(1))) {
                System.out.println("Unknown command " + words[0]);
            }
            return;
        }
        Player player = online(server, words[0]);
        String action = words.length > 1 ? words[1] : "";
        Event event = null;
        if (action.startsWith("/")) {
            String[] command = Arrays.copyOfRange(words, 1, words.length);
            if (!server.dispatchCommand(player, String.join(" ", command).substring(1))) {
                System.out.println("Unknown command " + action);
            }
        } else if (action.equals("give")) {
            int slot = Integer.parseInt(words[2]);
            ItemStack item = new ItemStack(Material.valueOf(words[3].toUpperCase()), words.length > 4 ? Integer.parseInt(words[4]) : 1, (short) 0);
            if (slot < 36) {
                player.getInventory().setItem(slot, item);
            } else {
                ItemStack[] armor = player.getInventory().getArmorContents();
                armor[slot - 36] = item;
                player.getInventory().setArmorContents(armor);
            }
        } else if (action.equals("hold")) {
            player.getInventory().setHeldItemSlot(Integer.parseInt(words[2]));
        } else if (action.equals("rightclick") && (words.length == 2 || words[2].equals("block"))) {
            event = new PlayerInteractEvent(player, words.length == 2 ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK);
        } else if (action.equals("rightclick")) {
            Entity target = server.getPlayerExact(words[2]);
            event = new PlayerInteractEntityEvent(player, target == null ? new Entity() : target);
        } else if (action.equals("click")) {
            // the open inventory's raw slots come first, then the player's own; -999 is outside the window
            Inventory own = player.getInventory();
            Inventory top = player.getOpenInventory() == null ? own : player.getOpenInventory();
            int raw = Integer.parseInt(words[2]);
            int slot = raw < top.getSize() || top == own ? raw : raw - top.getSize();
            event = new InventoryClickEvent(player, top, raw, slot, raw < 0 ? null : (slot == raw ? top : own).getItem(slot));
        } else if (action.equals("place")) {
            event = new BlockPlaceEvent(player);
        } else if (action.equals("break")) {
            event = new BlockBreakEvent(player);
        } else if (action.equals("drop")) {
            event = new PlayerDropItemEvent(player);
        } else if (action.equals("pickup")) {
            event = new PlayerPickupItemEvent(player);
        } else if (action.equals("hit")) {
            event = new EntityDamageByEntityEvent(player, online(server, words[2]));
        } else if (action.equals("die")) {
            boolean kept = server.getPluginManager().callEvent(new PlayerDeathEvent(player)).getKeepInventory();
            if (!kept) {
                player.getInventory().clear();
                player.getInventory().setArmorContents(new ItemStack[4]);
            }
            System.out.println(player + " died and " + (kept ? "kept" : "dropped") + " the inventory");
        } else if (action.equals("gamemode")) {
            player.setGameMode(GameMode.valueOf(words[2].toUpperCase()));
        } else if (action.equals("look")) {
            List<Player> unseen = new ArrayList<Player>();
            for (Player other : server.getOnlinePlayers()) {
                if (!player.canSee(other)) {
                    unseen.add(other);
                }
            }
            System.out.println(player.getInventory());
            System.out.println(player + " holds slot " + player.getInventory().getHeldItemSlot() + ", flight allowed: " + player.getAllowFlight()
                    + ", fly speed: " + player.getFlySpeed() + ", " + player.getGameMode() + ", at " + player.x + " " + player.z
                    + ", can't see: " + unseen + ", open: " + player.getOpenInventory());
        } else if (action.equals("quit")) {
            server.quit(player);
            System.out.println(player + " left");
        } else {
            throw new IllegalArgumentException("unknown action '" + action + "'");
        }
        if (event != null && server.getPluginManager().callEvent(event).isCancelled()) {
            System.out.println("(cancelled)");
        }
    }

    private static Player online(Server server, String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name + " is online");
        }
        return player;
    }
}
