// Stand-in for Bukkit's Player: a player with permissions, the messages sent to them, flight and whom they can't see.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class Player extends HumanEntity implements CommandSender {

    private final Set<String> permissions = new LinkedHashSet<String>();
    private final Set<Player> hidden = new LinkedHashSet<Player>();
    // the messages sent to this player, colour codes stripped
    public final List<String> messages = new ArrayList<String>();
    private boolean allowFlight;
    private float flySpeed = 0.1F;

    public Player(String name, double x) {
        super(name);
        this.x = x;
    }

    public void setPermissions(String... permissions) {
        this.permissions.clear();
        this.permissions.addAll(Arrays.asList(permissions));
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only names given to setPermissions count here, while Bukkit also applies permission
        // defaults, operator status and child permissions.
        return permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        messages.add(ChatColor.stripColor(message));
        System.out.println("[" + getName() + "] " + ChatColor.stripColor(message));
    }

    public boolean getAllowFlight() {
        return allowFlight;
    }

    public void setAllowFlight(boolean flight) {
        allowFlight = flight;
    }

    public float getFlySpeed() {
        return flySpeed;
    }

    public void setFlySpeed(float speed) {
        // There is no range check here, while Bukkit rejects speeds outside -1 to 1.
        flySpeed = speed;
    }

    public boolean canSee(Player player) {
        return !hidden.contains(player);
    }

    public void hidePlayer(Player player) {
        if (player != this) {
            hidden.add(player);
        }
    }

    public void showPlayer(Player player) {
        hidden.remove(player);
    }
}
