/*
 * Keeps an in-memory registry of portals keyed by lower-cased id and mirrors it to portals.yml in
 * the plugin data folder. The constructor makes sure the file exists and loads it. loadPortals
 * then rereads it, first upgrading an older layout that lacks isPublic after backing that file up,
 * and rebuilds the map while skipping entries it cannot parse. Each successful create or remove
 * rewrites the whole file through savePortals. The lookup helpers report whether a pair of block
 * positions is already taken and which portal's 3x3 footprint, on the same Y level around either
 * endpoint, contains a given block.
 */
package brireria.teleportStructure.portals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.stream.Collectors;

import brireria.teleportStructure.TeleportStructure;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class PortalManager {

    private final TeleportStructure plugin;
    /**
     * Keys are the lower-cased ids, which is what makes getPortalById and removePortal
     * case-insensitive.
     */
    private final Map<String, Portal> portals = new HashMap<>();
    private File dataFile;
    private FileConfiguration dataConfig;

    public PortalManager(TeleportStructure plugin) {
        this.plugin = plugin;
        createConfigFile();
    }

    private void createConfigFile() {
        this.dataFile = new File(plugin.getDataFolder(), "portals.yml");
        if (!dataFile.exists()) {
            // Creating the parent folders first keeps createNewFile from failing when the data
            // folder does not exist yet on a first run.
            dataFile.getParentFile().mkdirs();
            try {
                dataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().log(Level.SEVERE, "Could not create portals.yml!", e);
            }
        }
        this.dataConfig = YamlConfiguration.loadConfiguration(dataFile);
    }

    public void loadPortals() {
        // Rereading from disk replaces whatever was loaded before, so in-memory portals that were
        // never saved are lost here.
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);

        if (isMigrationNeeded()) {
            migrateOldPortals();
            // The reload picks up the file that the migration rewrote; if the backup failed and
            // migration was aborted, the old data comes back instead and each portal's isPublic
            // falls back to false below.
            dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        }

        portals.clear();
        ConfigurationSection portalsSection = dataConfig.getConfigurationSection("portals");
        if (portalsSection == null) {
            plugin.getLogger().info("No portals found in portals.yml. Nothing to load.");
            return;
        }

        for (String id : portalsSection.getKeys(false)) {
            // A file key such as "Home" is stored as "home", so two keys that differ only in case
            // collapse into one entry and the later one wins.
            String lowerId = id.toLowerCase();
            try {
                // A missing owner makes getString return null and UUID.fromString throw; the catch
                // below logs it and skips only that portal.
                UUID owner = UUID.fromString(portalsSection.getString(id + ".owner"));
                Location point1 = portalsSection.getLocation(id + ".point1");
                Location point2 = portalsSection.getLocation(id + ".point2");
                boolean isPublic = portalsSection.getBoolean(id + ".isPublic", false);

                if (point1 == null || point2 == null) {
                    plugin.getLogger().warning("Portal '" + id + "' has invalid locations. Skipping.");
                    continue;
                }
                Portal portal = new Portal(lowerId, owner, point1, point2, isPublic);
                portals.put(lowerId, portal);
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to load portal '" + id + "'. Error: " + e.getMessage());
            }
        }
        plugin.getLogger().info("Successfully loaded " + portals.size() + " portals.");
    }

    public void savePortals() {
        // Clearing the whole section before writing ensures removed portals do not linger in the
        // file.
        dataConfig.set("portals", null);
        for (Portal portal : portals.values()) {
            String id = portal.getId();
            dataConfig.set("portals." + id + ".owner", portal.getOwner().toString());
            dataConfig.set("portals." + id + ".point1", portal.getPoint1());
            dataConfig.set("portals." + id + ".point2", portal.getPoint2());
            dataConfig.set("portals." + id + ".isPublic", portal.isPublic());
        }
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save portals to portals.yml!", e);
        }
    }

    public void createPortal(String id, UUID owner, Location point1, Location point2) {
        String lowerId = id.toLowerCase();
        boolean isDefaultPublic = plugin.getConfigManager().defaultPublic;
        Portal portal = new Portal(lowerId, owner, point1, point2, isDefaultPublic);
        portals.put(lowerId, portal);

        // Spawning the armor stand is deferred to a later server tick, while the portal is stored
        // and saved right away.
        Bukkit.getScheduler().runTask(plugin, () -> {
            plugin.getTeleportManager().spawnArmorStandForPortal(portal);
        });

        savePortals();
    }

    public void removePortal(String id) {
        String lowerId = id.toLowerCase();
        Portal portal = portals.get(lowerId);
        if (portal != null) {
            plugin.getTeleportManager().removeArmorStandForPortal(portal);
            portals.remove(lowerId);
            savePortals();
        }
    }

    public boolean isLocationPairInUse(Location loc1, Location loc2) {
        // Reducing both points to block coordinates makes positions like x 10.2 and x 10.7 compare
        // equal and drops any yaw or pitch from the comparison.
        Location blockLoc1 = loc1.getBlock().getLocation();
        Location blockLoc2 = loc2.getBlock().getLocation();

        for (Portal existingPortal : portals.values()) {
            Location existingP1 = existingPortal.getPoint1().getBlock().getLocation();
            Location existingP2 = existingPortal.getPoint2().getBlock().getLocation();

            boolean normalOrderMatch = existingP1.equals(blockLoc1) && existingP2.equals(blockLoc2);
            // A pair given in the opposite order counts as the same pair.
            boolean reversedOrderMatch = existingP1.equals(blockLoc2) && existingP2.equals(blockLoc1);

            if (normalOrderMatch || reversedOrderMatch) {
                return true;
            }
        }
        return false;
    }

    public Portal findPortalByStructureBlock(Location brokenBlockLocation) {
        Location blockLoc = brokenBlockLocation.getBlock().getLocation();

        // The first match in HashMap iteration order wins, so overlapping footprints give no fixed
        // answer.
        for (Portal portal : portals.values()) {
            if (isBlockInStructure(blockLoc, portal.getPoint1()) || isBlockInStructure(blockLoc, portal.getPoint2())) {
                return portal;
            }
        }
        return null;
    }

    private boolean isBlockInStructure(Location blockLocation, Location structureCenter) {
        Location center = structureCenter.getBlock().getLocation();

        // Only blocks in the same world and on exactly the endpoint's Y level can belong to the
        // footprint.
        if (!blockLocation.getWorld().equals(center.getWorld()) || blockLocation.getBlockY() != center.getBlockY()) {
            return false;
        }

        int dX = Math.abs(blockLocation.getBlockX() - center.getBlockX());
        int dZ = Math.abs(blockLocation.getBlockZ() - center.getBlockZ());

        // For a center at (10, 64, 10), block (11, 64, 9) gives dX 1 and dZ 1 and matches, while
        // (12, 64, 10) gives dX 2 and does not.
        return dX <= 1 && dZ <= 1;
    }

    private boolean isMigrationNeeded() {
        ConfigurationSection section = dataConfig.getConfigurationSection("portals");
        if (section == null || section.getKeys(false).isEmpty()) return false;
        // Only the first key is checked: an entry with owner but no isPublic marks the old layout,
        // so a mixed file is judged by whichever key iterates first.
        String firstPortalKey = section.getKeys(false).iterator().next();
        return section.contains(firstPortalKey + ".owner") && !section.contains(firstPortalKey + ".isPublic");
    }

    private void migrateOldPortals() {
        plugin.getLogger().info("Old portals.yml format detected. Starting migration...");
        // The millisecond timestamp keeps the backup name new, since Files.copy without
        // REPLACE_EXISTING fails when the target already exists.
        File backupFile = new File(plugin.getDataFolder(), "portals_backup_" + System.currentTimeMillis() + ".yml");
        try {
            Files.copy(dataFile.toPath(), backupFile.toPath());
            plugin.getLogger().info("Backup of old portals file created: " + backupFile.getName());
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not create backup of portals.yml. Migration aborted.", e);
            return;
        }
        ConfigurationSection oldPortalsSection = dataConfig.getConfigurationSection("portals");
        Map<String, Object> newPortalsData = new HashMap<>();
        for (String name : oldPortalsSection.getKeys(false)) {
            ConfigurationSection portalData = oldPortalsSection.getConfigurationSection(name);
            Map<String, Object> newPortalMap = new HashMap<>();
            newPortalMap.put("owner", portalData.getString("owner"));
            newPortalMap.put("point1", portalData.get("point1"));
            newPortalMap.put("point2", portalData.get("point2"));
            // Migrated portals take the current configured default visibility.
            newPortalMap.put("isPublic", plugin.getConfigManager().defaultPublic);
            newPortalsData.put(name, newPortalMap);
        }
        dataConfig.set("portals", newPortalsData);
        try {
            dataConfig.save(dataFile);
            plugin.getLogger().info("Migration successful!");
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to save migrated portals file.", e);
        }
    }

    public Portal getPortalById(String id) {
        return portals.get(id.toLowerCase());
    }

    public Map<String, Portal> getPlayerPortals(UUID playerId) {
        // Returns a new map, so adding or removing entries does not touch the registry, though the
        // Portal objects are shared; keys cannot collide because ids come from the registry's own
        // keys.
        return portals.values().stream()
                .filter(portal -> portal.getOwner().equals(playerId))
                .collect(Collectors.toMap(Portal::getId, p -> p));
    }

    public Map<String, Portal> getAllPortals() {
        // A read-only view that still reflects later changes to the registry.
        return Collections.unmodifiableMap(portals);
    }
}
