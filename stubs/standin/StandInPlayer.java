// Stand-in Minecraft server: see ConsoleServer.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/** A player of an offline-mode server: the UUID comes from the name. */
class StandInPlayer extends StandInEntity implements Player {
    boolean op;
    boolean online;
    Inventory openInventory;
    private final ConsoleServer server;
    private final String name;
    private final StandInInventory inventory;

    StandInPlayer(ConsoleServer server, String name, Location location) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), EntityType.PLAYER, location);
        this.server = server;
        this.name = name;
        this.inventory = new StandInInventory(this, 36, name);
    }

    @Override public String getName() { return name; }
    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public boolean hasPlayedBefore() { return server.getOfflinePlayer(name) == this; }
    @Override public boolean isOnline() { return online; }
    @Override public boolean hasPermission(String permission) { return server.hasPermission(permission, op); }

    @Override
    public void sendMessage(String message) {
        // Prints to the server output with colour codes removed, where Bukkit sends the text to
        // the player's client.
        server.out.println("[" + name + "] " + ChatColor.stripColor(message));
    }

    @Override
    public InventoryView openInventory(Inventory opened) {
        openInventory = opened;
        server.out.println(name + " sees " + ChatColor.stripColor(opened.toString()));
        return () -> opened;
    }

    @Override
    public boolean teleport(Location target) {
        // Always reports success, where Bukkit's teleport can return false.
        super.teleport(target);
        server.out.println(name + " teleported to " + target);
        return true;
    }
}
