/*
 * Runs the StaffMode plugin on the stub Server under JUnit, with a fresh server started in a
 * temporary folder before each test and stopped after it. Alice joins with the use, reload and
 * message permissions. Bob joins with none. Both are given items so the tests can check what staff
 * mode takes away and gives back. Tests drive the plugin through dispatchCommand, fired events and
 * server.tick, then read the players' messages, inventories and flags. The tests also read the
 * static sets on Commands and StaffMode to check that staff mode really ended. Everything printed
 * goes into console, where the enable banner is checked and, after each test, the absence of
 * handler failures.
 */
package com.dortelor.staffmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Collections;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Server;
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
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StaffModeTest {

    /**
     * A new empty root for every test, so the config.yml and saved inventory files written in one
     * test cannot show up in the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The real standard output, kept so stopServer can put it back after startServer redirects
     * printing into console.
     */
    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private Server server;
    private Player alice;
    private Player bob;

    @Before
    public void startServer() throws Exception {
        // Redirected before start so that what the plugin prints while enabling is already
        // captured; autoflush is on, so nothing is left in a buffer when console is read.
        System.setOut(new PrintStream(console, true, "UTF-8"));
        server = new Server(folder.getRoot());
        server.start();
        // Alice has no staffmode.see, while Carol is given it in the vanish test; Bob has no
        // permissions at all, so every command refuses him.
        alice = server.join("Alice", "staffmode.use", "staffmode.reload", "staffmode.msg");
        bob = server.join("Bob");
        // The sword in slot 0 and the helmet are what staff mode must clear and later give back,
        // as assertRestored checks.
        alice.getInventory().setItem(0, new ItemStack(Material.DIAMOND_SWORD));
        alice.getInventory().setHelmet(new ItemStack(Material.IRON_HELMET));
        // Twelve stone in slot 5 of Bob's inventory is what the inventory inspector is expected to
        // show.
        bob.getInventory().setItem(5, new ItemStack(Material.STONE, 12, (short) 0));
    }

    @After
    public void stopServer() {
        // In stopEndsStaffMode the server has already been stopped, so onDisable runs a second
        // time here with nobody left in staff mode and must not throw.
        server.stop();
        // Put back before the assertion so the failure message and later tests print to the real
        // output again.
        System.setOut(stdout);
        // no handler may throw, as with an empty hand or an empty slot clicked
        assertFalse(console.toString(), console.toString().contains("Could not pass"));
    }

    /**
     * Runs the event through the registered handlers and returns it, so a test can read what they
     * set on it, such as the cancelled flag or keepInventory.
     */
    private <T extends Event> T fire(T event) {
        return server.getPluginManager().callEvent(event);
    }

    private void staffmode() {
        server.dispatchCommand(alice, "staffmode");
    }

    /**
     * The plugin acts on the held item, so the slot is selected first; the staff items sit on even
     * slots 0 to 8, and odd slots stay empty.
     */
    private void rightClick(int slot) {
        alice.getInventory().setHeldItemSlot(slot);
        fire(new PlayerInteractEvent(alice, Action.RIGHT_CLICK_AIR));
    }

    /**
     * Clicks the open menu if there is one, else the player's own inventory, with raw slot and
     * slot equal; the current item is whatever that slot holds, possibly null.
     */
    private boolean clickCancelled(Player player, int slot) {
        Inventory open = player.getOpenInventory() == null ? player.getInventory() : player.getOpenInventory();
        return fire(new InventoryClickEvent(player, open, slot, slot, open.getItem(slot))).isCancelled();
    }

    private boolean hitCancelled(Player damager, Player player) {
        return fire(new EntityDamageByEntityEvent(damager, player)).isCancelled();
    }

    private ItemStack item(int slot) {
        return alice.getInventory().getItem(slot);
    }

    /**
     * Alice's most recent message; this throws if she has received none.
     */
    private String last() {
        return alice.messages.get(alice.messages.size() - 1);
    }

    /**
     * Colour codes are stripped first, so only the visible text is compared; an item without meta
     * fails here with a NullPointerException rather than an assertion error.
     */
    private static void assertItem(Material type, String name, ItemStack item) {
        assertEquals(type, item.getType());
        assertEquals(name, ChatColor.stripColor(item.getItemMeta().getDisplayName()));
    }

    /**
     * Checks each thing staff mode changes, including fly speed being back to 0.1 after
     * staffModeOff set it to 0.6, and that Alice is gone from all three static sets.
     */
    private void assertRestored(boolean flight) {
        assertEquals(Material.DIAMOND_SWORD, item(0).getType());
        assertNull(item(8));
        // Armor contents run from boots to helmet, so index 3 is the helmet.
        assertEquals(Material.IRON_HELMET, alice.getInventory().getArmorContents()[3].getType());
        assertEquals(0.1F, alice.getFlySpeed(), 0);
        assertEquals(flight, alice.getAllowFlight());
        assertTrue(bob.canSee(alice));
        assertFalse(Commands.staff.contains(alice) || StaffMode.vanish.contains(alice) || StaffMode.pvp.contains(alice));
    }

    @Test
    public void enablesFromPluginYml() {
        // Enabling wrote the default config into the plugin folder named after plugin.yml's name.
        assertTrue(new File(folder.getRoot(), "plugins/StaffMode/config.yml").isFile());
        assertTrue(console.toString().contains("By Northwind"));
        // each command and the smc alias reaches the executor, which refuses a player without permissions
        for (String command : new String[] {"staffmode", "smreload", "smchat", "smc hello"}) {
            // true only says the command or alias was found; the refusal itself is checked in the
            // messages below.
            assertTrue(server.dispatchCommand(bob, command));
        }
        // One refusal per dispatch and nothing else, so the alias smc and its argument reach the
        // same permission check.
        assertEquals(Collections.nCopies(4, "[StaffMode] You do not have permission to do that."), bob.messages);
    }

    @Test
    public void staffModeOn() {
        staffmode();
        // Alice's own inventory is saved to a file named after her before the staff kit replaces
        // it.
        assertTrue(new File(folder.getRoot(), "plugins/StaffMode/Inventories/Alice.yml").isFile());
        // The kit fills even slots: i = 0 gives the compass in slot 0, and i = 4 gives the book in
        // slot 2 * 4 = 8.
        Material[] types = {Material.COMPASS, Material.GLASS, Material.SLIME_BALL, Material.FEATHER, Material.BOOK};
        String[] names = {"Online Players", "Turn vanish off", "Turn PvP off", "Fly Speed", "Inspect Inventory"};
        for (int i = 0; i < 5; i++) {
            assertItem(types[i], names[i], item(2 * i));
        }
        // While in staff mode the helmet slot holds air rather than null.
        assertEquals(Material.AIR, alice.getInventory().getArmorContents()[3].getType());
        // Staff mode starts with flight allowed and Alice vanished, which is why the slot 2 item
        // offers to turn vanish off.
        assertTrue(alice.getAllowFlight() && StaffMode.vanish.contains(alice));
        assertEquals("[StaffMode] Staff mode enabled.", last());
    }

    @Test
    public void staffModeOff() {
        staffmode();
        // Slot 4 turns PvP off and the fly speed is changed, so disabling has both the pvp set and
        // the speed to undo.
        rightClick(4);
        alice.setFlySpeed(0.6F);
        server.tick(1);
        staffmode();
        // false because Alice joined in survival without flight; compare the creative case in
        // quitEndsStaffModeAndCreativeKeepsFlight.
        assertRestored(false);
        assertEquals("[StaffMode] Staff mode disabled.", last());
    }

    @Test
    public void reloadShowsEditedMessagesAndEmptyOnesAreNotSent() throws Exception {
        File file = new File(folder.getRoot(), "plugins/StaffMode/config.yml");
        String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // Sets the enable message to an empty YAML string and rewords the disable message.
        text = text.replace("'&aStaff mode enabled.'", "''").replace("Staff mode disabled.", "Off duty.");
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        server.dispatchCommand(alice, "smreload");
        staffmode();
        // With the enable message empty, nothing is sent on enabling, so the reload confirmation,
        // which has no prefix, is still the last message.
        assertEquals("StaffMode reloaded successfully", last());
        staffmode();
        assertEquals("[StaffMode] Off duty.", last());
    }

    @Test
    public void staffChat() {
        Player carol = server.join("Carol", "staffmode.msg");
        server.dispatchCommand(alice, "smc hello there");
        // Only holders of staffmode.msg receive the line: Carol and the sender Alice, but not Bob.
        assertEquals(Collections.singletonList("[Staff Chat] Alice: hello there"), carol.messages);
        assertEquals("[Staff Chat] Alice: hello there", last());
        assertTrue(bob.messages.isEmpty());
        server.dispatchCommand(alice, "smchat");
        // Without a message the command answers with its usage line.
        assertEquals("/smc [message]", last());
        server.dispatchCommand(server.getConsoleSender(), "smc from the console");
        // The console's name appears as the sender; this works because the stub console holds
        // every permission.
        assertEquals("[Staff Chat] CONSOLE: from the console", last());
    }

    @Test
    public void vanish() {
        // staffmode.see lets Carol keep seeing Alice while Bob does not.
        Player carol = server.join("Carol", "staffmode.see");
        staffmode();
        // Hiding is checked only after a tick.
        server.tick(1);
        assertFalse(bob.canSee(alice));
        assertTrue(carol.canSee(alice));
        // Slot 1 is empty, so this right-click with an empty hand must do nothing; slot 2 then
        // turns vanish off.
        rightClick(1);
        rightClick(2);
        server.tick(2);
        assertEquals("[StaffMode] You are now visible.", last());
        assertTrue(bob.canSee(alice));
        // The toggle swaps the item as well as the state: a beacon offers to vanish again.
        assertItem(Material.BEACON, "Turn vanish on", item(2));
        rightClick(2);
        server.tick(2);
        assertEquals("[StaffMode] You are now vanished.", last());
        assertFalse(bob.canSee(alice));
        assertItem(Material.GLASS, "Turn vanish off", item(2));
    }

    @Test
    public void pvpToggle() {
        staffmode();
        rightClick(4);
        server.tick(2);
        assertEquals("[StaffMode] PvP is now off for you.", last());
        // With PvP off, hits are cancelled both when Alice is the target and when she is the
        // damager.
        assertTrue(hitCancelled(bob, alice) && hitCancelled(alice, bob));
        assertItem(Material.MAGMA_CREAM, "Turn PvP on", item(4));
        rightClick(4);
        server.tick(2);
        assertEquals("[StaffMode] PvP is now on for you.", last());
        // Once PvP is back on, a hit on Alice goes through.
        assertFalse(hitCancelled(bob, alice));
        assertItem(Material.SLIME_BALL, "Turn PvP off", item(4));
    }

    @Test
    public void flySpeedMenu() {
        staffmode();
        rightClick(6);
        assertEquals("Fly Speed", ChatColor.stripColor(alice.getOpenInventory().getName()));
        // In the speed menu, Speed II sits in slot 4.
        assertItem(Material.FEATHER, "Speed II", alice.getOpenInventory().getItem(4));
        // Only the state after both clicks is checked: slot 6 chooses Speed III, which gives fly
        // speed 0.6 and closes the menu.
        clickCancelled(alice, 0);
        clickCancelled(alice, 6);
        assertEquals(0.6F, alice.getFlySpeed(), 0);
        assertNull(alice.getOpenInventory());
        assertEquals("[StaffMode] Fly speed set to Speed III", last());
    }

    @Test
    public void onlinePlayersMenu() {
        Player carol = server.join("Carol");
        staffmode();
        rightClick(0);
        Inventory menu = alice.getOpenInventory();
        // A 54-slot menu lists the other online players in join order from slot 0, leaving out the
        // viewer: Bob in 0, Carol in 1, slot 2 empty.
        assertEquals(54, menu.getSize());
        assertItem(Material.SKULL_ITEM, "Bob", menu.getItem(0));
        assertItem(Material.SKULL_ITEM, "Carol", menu.getItem(1));
        assertNull(menu.getItem(2));
        // Clicking a head is left uncancelled here and moves Alice to Carol's x position.
        assertFalse(clickCancelled(alice, 1));
        assertEquals(carol.x, alice.x, 0);
        assertEquals("[StaffMode] Teleported to Carol.", last());
    }

    @Test
    public void inventoryInspector() {
        staffmode();
        // Slot 8 holds the book used to inspect a right-clicked player.
        alice.getInventory().setHeldItemSlot(8);
        fire(new PlayerInteractEntityEvent(alice, bob));
        assertEquals("Inventory of Bob", ChatColor.stripColor(alice.getOpenInventory().getName()));
        assertEquals(36, alice.getOpenInventory().getSize());
        // The 36-slot copy keeps Bob's layout, so his stack of 12 is still in slot 5.
        assertEquals(12, alice.getOpenInventory().getItem(5).getAmount());
        // Bob is not in staff mode, so his right-click on Alice must do nothing, and it must not
        // throw either.
        fire(new PlayerInteractEntityEvent(bob, alice));
        // A right-clicked entity that is not a player gets a refusal instead of a menu.
        fire(new PlayerInteractEntityEvent(alice, new Entity()));
        assertEquals("[StaffMode] You can only inspect players.", last());
    }

    @Test
    public void staffProtections() {
        staffmode();
        assertTrue(fire(new BlockPlaceEvent(alice)).isCancelled());
        assertEquals("[StaffMode] You cannot place blocks in staff mode.", last());
        assertTrue(fire(new BlockBreakEvent(alice)).isCancelled());
        assertEquals("[StaffMode] You cannot break blocks in staff mode.", last());
        assertTrue(fire(new PlayerDropItemEvent(alice)).isCancelled() && fire(new PlayerPickupItemEvent(alice)).isCancelled());
        assertTrue(clickCancelled(alice, 3));
        // Keeping the inventory on death means the staff kit is never dropped.
        assertTrue(fire(new PlayerDeathEvent(alice)).getKeepInventory());
        // players not in staff mode are left alone
        assertFalse(fire(new BlockPlaceEvent(bob)).isCancelled() || clickCancelled(bob, 5));
        // Bob's death leaves keepInventory at its default of false.
        assertFalse(fire(new PlayerDeathEvent(bob)).getKeepInventory());
    }

    @Test
    public void quitEndsStaffModeAndCreativeKeepsFlight() {
        // Creative mode is set before staff mode, so flight must still be allowed after staff mode
        // ends.
        alice.setGameMode(GameMode.CREATIVE);
        staffmode();
        rightClick(4);
        server.tick(1);
        // Quitting fires PlayerQuitEvent, and the plugin must undo staff mode there, including the
        // PvP toggle set just before.
        server.quit(alice);
        assertRestored(true);
    }

    @Test
    public void stopEndsStaffMode() {
        staffmode();
        server.tick(1);
        // Stopping only disables the plugin while Alice is still online, so onDisable has to
        // restore her.
        server.stop();
        assertRestored(false);
        // Alice still gets the disable message on shutdown.
        assertEquals("[StaffMode] Staff mode disabled.", last());
    }
}
