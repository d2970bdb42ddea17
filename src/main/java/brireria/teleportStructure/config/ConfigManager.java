/*
 * Holds the plugin's settings as public fields that loadConfig fills from config.yml, with
 * built-in fallbacks for missing keys and invalid material names. It also renders chat messages
 * and configured effects from the same configuration. loadConfig must run before getMessage,
 * because the prefix field starts as null and would otherwise be joined as the text null. Other
 * classes read the fields directly, so a reload changes what they see on their next read.
 */
package brireria.teleportStructure.config;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.java.JavaPlugin;

public class ConfigManager {

    private final JavaPlugin plugin;
    /**
     * Raw prefix text with & color codes; getMessage prepends it to each single message.
     */
    public String prefix;
    public int maxPortalsPerPlayer;
    public Material creationTool;
    public int teleportCooldown;
    public boolean defaultPublic;
    public boolean allowCrossWorld;
    public boolean armorStandVisible;


    // --- Настройки структуры ---
    public boolean structureCheckEnabled;
    public Material structureCenterBlock;
    public Material structureBorderBlock;
    public boolean deleteOnBreak;

    public ConfigManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void loadConfig() {
        // saveDefaultConfig writes the bundled config.yml only when none exists yet. reloadConfig
        // then rereads the file, so edits made since startup take effect.
        plugin.saveDefaultConfig();
        plugin.reloadConfig();

        this.prefix = plugin.getConfig().getString("prefix", "&7[&bTeleport&3Structure&7] &f");
        this.maxPortalsPerPlayer = plugin.getConfig().getInt("portals.max-per-player", 5);
        this.teleportCooldown = plugin.getConfig().getInt("portals.teleport-cooldown", 10);
        this.defaultPublic = plugin.getConfig().getBoolean("portals.default-public", false);
        this.allowCrossWorld = plugin.getConfig().getBoolean("portals.allow-cross-world", false);

        try {
            // The name is uppercased first, so blaze_rod in the config resolves to BLAZE_ROD; an
            // unknown name lands in the catch.
            this.creationTool = Material.valueOf(plugin.getConfig().getString("portals.creation-tool", "BLAZE_ROD").toUpperCase());
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid material for 'creation-tool' in config.yml! Using BLAZE_ROD as default.");
            this.creationTool = Material.BLAZE_ROD;
        }

        // --- Загрузка настроек структуры ---
        this.structureCheckEnabled = plugin.getConfig().getBoolean("portals.structure.enable-check", true);
        this.deleteOnBreak = plugin.getConfig().getBoolean("portals.structure.delete-on-break", true);

        try {
            // Both materials share one try block. If the border name is invalid, a valid center
            // name is also replaced by BEACON. If the center name is invalid, the border name is
            // never parsed.
            this.structureCenterBlock = Material.valueOf(plugin.getConfig().getString("portals.structure.center-block", "BEACON").toUpperCase());
            this.structureBorderBlock = Material.valueOf(plugin.getConfig().getString("portals.structure.border-block", "GOLD_BLOCK").toUpperCase());
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid material for portal structure in config.yml! Using defaults (BEACON/GOLD_BLOCK).");
            this.structureCenterBlock = Material.BEACON;
            this.structureBorderBlock = Material.GOLD_BLOCK;
        }
        this.armorStandVisible = plugin.getConfig().getBoolean("teleport-entity.visible", false);

    }

    public String getMessage(String key) {
        // A missing key still produces a visible, prefixed text that names the key, instead of an
        // empty message.
        String message = plugin.getConfig().getString("messages." + key, "&cMessage not found in config: " + key);
        // Translation runs after the prefix is joined, so & codes in both the prefix and the
        // message are converted.
        return ChatColor.translateAlternateColorCodes('&', prefix + message);
    }
    public List<String> getMessageList(String key) {
        return plugin.getConfig().getStringList("messages." + key).stream()
                .map(line -> ChatColor.translateAlternateColorCodes('&', line))
                .collect(Collectors.toList());
    }
    public void playEffect(Location location, String effectKey) {
        World world = location.getWorld();
        if (world == null) return;

        String basePath = "effects." + effectKey;
        ConfigurationSection section = plugin.getConfig().getConfigurationSection(basePath);

        // An effect plays only when its section exists and sets enabled to true; a missing enabled
        // key counts as off.
        if (section == null || !section.getBoolean("enabled", false)) {
            return;
        }

        // Воспроизведение звука
        try {
            String soundName = section.getString("sound");
            if (soundName != null && !soundName.isEmpty()) {
                Sound sound = Sound.valueOf(soundName.toUpperCase());
                // Volume 1.0 and pitch 1.2 are fixed; only the sound name comes from the config.
                world.playSound(location, sound, 1.0f, 1.2f);
            }
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid sound name in config at path: " + basePath + ".sound");
        }

        // Воспроизведение частиц
        try {
            // Sound and particle are parsed in separate try blocks, so an invalid sound name does
            // not stop the particles.
            String particleName = section.getString("particle");
            if (particleName != null && !particleName.isEmpty()) {
                Particle particle = Particle.valueOf(particleName.toUpperCase());
                int count = section.getInt("particle-count", 20);
                // A location at 10, 64, 10 centers the particles on 10.5, 64.5, 10.5. They spread
                // up to 0.5 on each axis with zero extra speed, and the count defaults to 20.
                world.spawnParticle(particle, location.clone().add(0.5, 0.5, 0.5), count, 0.5, 0.5, 0.5, 0.0);
            }
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid particle name in config at path: " + basePath + ".particle");
        }
    }
}
