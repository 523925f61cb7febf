// Stand-in for a Minecraft server with the Bukkit API: loads the plugin from plugin.yml and holds its players, commands, events and ticks.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final File folder;
    private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
    // every player who has joined, kept when they quit, as a server keeps its players' data
    private final Map<String, Player> players = new HashMap<String, Player>();
    private final List<Player> online = new ArrayList<Player>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            System.out.println(ChatColor.stripColor(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };
    private File pluginFolder;
    private JavaPlugin plugin;

    public Server(File folder) {
        this.folder = folder;
        // Each new Server simply replaces Bukkit.server, which lets every test build its own;
        // Bukkit's setServer refuses to replace a server already set.
        Bukkit.server = this;
    }

    // reads plugin.yml, declares its commands with their aliases, creates the class its main names and enables it
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        pluginFolder = new File(folder, "plugins" + File.separator + description.get("name"));
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
        for (Map.Entry<String, Map<String, Object>> entry : declared.entrySet()) {
            PluginCommand command = new PluginCommand(entry.getKey());
            commands.put(entry.getKey(), command);
            Object aliases = entry.getValue() == null ? null : entry.getValue().get("aliases");
            for (Object alias : aliases == null ? Collections.emptyList() : (List<Object>) aliases) {
                commands.put(alias.toString(), command);
            }
        }
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.onEnable();
    }

    public void stop() {
        plugin.onDisable();
    }

    // a player who has been here before comes back as they left, with the permissions given now
    public Player join(String name, String... permissions) {
        Player player = players.get(name);
        if (player == null) {
            player = new Player(name, 10 * players.size());
            players.put(name, player);
        }
        player.setPermissions(permissions);
        if (!online.contains(player)) {
            online.add(player);
        }
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.closeInventory();
        online.remove(player);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }

    // runs a command line such as "smc hello"; false when no command has that name or alias
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            return false;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public File getPluginFolder() {
        return pluginFolder;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public Collection<Player> getOnlinePlayers() {
        return online;
    }

    public Player getPlayerExact(String name) {
        for (Player player : online) {
            // Names are compared case-sensitively here, while Bukkit's getPlayerExact ignores
            // case.
            if (player.getName().equals(name)) {
                return player;
            }
        }
        return null;
    }
}
