/*
 * Spawns and removes the marker armor stands that mark each portal end, and teleports a player who
 * reaches one. Each stand stores its portal id under portalIdKey in persistent data;
 * isPortalArmorStand recognizes stands by that tag and teleportPlayer reads it back to find the
 * Portal. Stands follow chunk loads and unloads, a startup scan, and per-portal or global cleanup,
 * while a per-player timestamp map enforces the teleport cooldown.
 */
package brireria.teleportStructure.portals;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import brireria.teleportStructure.TeleportStructure;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class TeleportManager {

    private final TeleportStructure plugin;
    /**
     * Namespaced to the plugin under "portal-id"; any entity carrying a string under it counts as
     * a portal stand.
     */
    public final NamespacedKey portalIdKey;
    /**
     * Player UUID to the time in milliseconds of their last successful teleport.
     */
    private final Map<UUID, Long> teleportCooldowns = new HashMap<>();

    public TeleportManager(TeleportStructure plugin) {
        this.plugin = plugin;
        this.portalIdKey = new NamespacedKey(plugin, "portal-id");
    }

    public void spawnArmorStandForPortal(Portal portal) {
        spawnSingleArmorStand(portal, portal.getPoint1());
        spawnSingleArmorStand(portal, portal.getPoint2());
    }

    public void removeArmorStandForPortal(Portal portal) {
        removeStandAt(portal.getPoint1());
        removeStandAt(portal.getPoint2());
    }

    /**
     * Does nothing when the stand has no id tag, the portal no longer exists, or it is private and
     * the player isn't the owner.
     */
    public void teleportPlayer(Player player, ArmorStand stand) {
        PersistentDataContainer data = stand.getPersistentDataContainer();
        String portalId = data.get(portalIdKey, PersistentDataType.STRING);
        if (portalId == null) return;

        Portal portal = plugin.getPortalManager().getPortalById(portalId);
        if (portal == null) return;

        if (!portal.isPublic() && !player.getUniqueId().equals(portal.getOwner())) {
            return;
        }

        long cooldownTime = plugin.getConfigManager().teleportCooldown * 1000L;
        if (teleportCooldowns.containsKey(player.getUniqueId())) {
            // Example: cooldown 5 s, last teleport at 10000 ms, now 12300 ms gives (15000 - 12300)
            // / 1000 = 2, shown as 3; at 14500 ms the 500 ms left truncates to 0 and the teleport
            // goes ahead.
            long secondsLeft = ((teleportCooldowns.get(player.getUniqueId()) + cooldownTime) - System.currentTimeMillis()) / 1000;
            if (secondsLeft > 0) {
                player.sendMessage(plugin.getConfigManager().getMessage("teleport-cooldown").replace("{time}", String.valueOf(secondsLeft + 1)));
                return;
            }
        }

        Location departurePoint = stand.getLocation();
        Location destination;
        int standBlockX = stand.getLocation().getBlockX();
        int standBlockZ = stand.getLocation().getBlockZ();
        // Only the block X and Z of the stand are compared with point1; a match sends the player
        // to point2, anything else to point1.
        if (standBlockX == portal.getPoint1().getBlockX() && standBlockZ == portal.getPoint1().getBlockZ()) {
            destination = portal.getPoint2();
        } else {
            destination = portal.getPoint1();
        }

        plugin.getConfigManager().playEffect(departurePoint, "teleport-departure");

        // Centers the player on the destination block one block up, the same offset stands use,
        // while keeping the player's current view direction.
        Location safeDestination = destination.clone().add(0.5, 1.0, 0.5);
        safeDestination.setPitch(player.getLocation().getPitch());
        safeDestination.setYaw(player.getLocation().getYaw());

        player.teleport(safeDestination);

        plugin.getConfigManager().playEffect(safeDestination, "teleport-arrival");
        player.sendMessage(plugin.getConfigManager().getMessage("teleport-success").replace("{portal_name}", portal.getId()));

        // Recorded only after a teleport succeeds, so refused or cooled-down attempts do not
        // restart the timer.
        teleportCooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }

    public boolean isPortalArmorStand(Entity entity) {
        if (entity.getType() != EntityType.ARMOR_STAND) return false;
        PersistentDataContainer data = entity.getPersistentDataContainer();
        return data.has(portalIdKey, PersistentDataType.STRING);
    }

    public void initialSpawnForAllPortals() {
        Bukkit.getScheduler().runTask(plugin, () -> {
            plugin.getServer().getWorlds().forEach(world -> {
                for (Chunk chunk : world.getLoadedChunks()) {
                    spawnArmorStandsInChunk(chunk);
                }
            });
        });
    }

    public void spawnArmorStandsInChunk(Chunk chunk) {
        for (Portal portal : plugin.getPortalManager().getAllPortals().values()) {
            // Each portal end is checked separately, so a chunk holding both ends gets two stands.
            if (portal.getPoint1().getChunk().equals(chunk)) {
                spawnSingleArmorStand(portal, portal.getPoint1());
            }
            if (portal.getPoint2().getChunk().equals(chunk)) {
                spawnSingleArmorStand(portal, portal.getPoint2());
            }
        }
    }

    public void removeArmorStandsInChunk(Chunk chunk) {
        for (Entity entity : chunk.getEntities()) {
            if (isPortalArmorStand(entity)) {
                entity.remove();
            }
        }
    }

    public void removeAllArmorStands() {
        for (World world : plugin.getServer().getWorlds()) {
            for (Entity entity : world.getEntitiesByClass(ArmorStand.class)) {
                if (isPortalArmorStand(entity)) {
                    entity.remove();
                }
            }
        }
    }

    private void spawnSingleArmorStand(Portal portal, Location spawnLoc) {
        World world = spawnLoc.getWorld();
        if (world == null || !spawnLoc.getChunk().isLoaded()) return;

        Location correctedSpawnLoc = spawnLoc.clone().add(0.5, 1.0, 0.5);

        // Skips spawning if a portal stand already sits within 0.1 blocks of the spot, so repeated
        // chunk loads or startup scans don't stack duplicates.
        for (Entity entity : world.getNearbyEntities(correctedSpawnLoc, 0.1, 0.1, 0.1)) {
            if (isPortalArmorStand(entity)) {
                return;
            }
        }

        ArmorStand stand = (ArmorStand) world.spawnEntity(correctedSpawnLoc, EntityType.ARMOR_STAND);

        stand.setVisible(plugin.getConfigManager().armorStandVisible);
        stand.setGravity(false);
        stand.setInvulnerable(true);
        stand.setMarker(true);
        stand.setCustomName("Portal:" + portal.getId());
        stand.getPersistentDataContainer().set(portalIdKey, PersistentDataType.STRING, portal.getId());
    }

    private void removeStandAt(Location location) {
        World world = location.getWorld();
        if (world == null) return;

        // Looks at the same offset spawnSingleArmorStand uses and removes only the first tagged
        // stand found there.
        Location standLocation = location.clone().add(0.5, 1.0, 0.5);
        for (Entity entity : world.getNearbyEntities(standLocation, 0.1, 0.1, 0.1)) {
            if (isPortalArmorStand(entity)) {
                entity.remove();
                return;
            }
        }
    }
}
