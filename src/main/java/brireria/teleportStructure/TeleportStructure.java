/*
 * Bootstraps the plugin: onEnable builds the five managers, each given a reference back to this
 * plugin. It then loads settings, loads portals, spawns their teleport entities, wires the portal
 * command and registers three listeners, the GUI among them. Other classes reach the managers
 * through the getters below, so these fields hold the single instances the plugin shares.
 * onDisable asks the teleport manager to remove its armor stands.
 */
package brireria.teleportStructure;

import brireria.teleportStructure.commands.PortalCommand;
import brireria.teleportStructure.commands.PortalTabCompleter;
import brireria.teleportStructure.config.ConfigManager;
import brireria.teleportStructure.gui.PortalGUI;
import brireria.teleportStructure.listeners.ChunkListener;
import brireria.teleportStructure.listeners.PlayerListener;
import brireria.teleportStructure.portals.PortalCreationManager;
import brireria.teleportStructure.portals.PortalManager;
import brireria.teleportStructure.portals.TeleportManager;

import org.bukkit.plugin.java.JavaPlugin;

public final class TeleportStructure extends JavaPlugin {

    private ConfigManager configManager;
    private PortalManager portalManager;
    private TeleportManager teleportManager;
    private PortalCreationManager portalCreationManager;
    private PortalGUI portalGUI;

    @Override
    public void onEnable() {
        this.configManager = new ConfigManager(this);
        this.portalManager = new PortalManager(this);
        this.teleportManager = new TeleportManager(this);
        this.portalCreationManager = new PortalCreationManager();
        this.portalGUI = new PortalGUI(this);

        // Settings are loaded before portals are read and spawned, so the public config fields are
        // already filled when those two steps run.
        configManager.loadConfig();
        portalManager.loadPortals();
        teleportManager.initialSpawnForAllPortals();

        getCommand("portal").setExecutor(new PortalCommand(this));
        getCommand("portal").setTabCompleter(new PortalTabCompleter(this));

        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        getServer().getPluginManager().registerEvents(new ChunkListener(this), this);
        // The same PortalGUI instance that getPortalGUI returns is registered, so its event
        // handlers and the command path share one object.
        getServer().getPluginManager().registerEvents(portalGUI, this);

        getLogger().info("TeleportStructure has been enabled successfully.");
    }

    @Override
    public void onDisable() {
        // The null check covers a disable that follows an onEnable which stopped before the
        // teleport manager was assigned.
        if (teleportManager != null) {
            teleportManager.removeAllArmorStands();
        }
        getLogger().info("TeleportStructure has been disabled.");
    }

    public ConfigManager getConfigManager() { return configManager; }
    public PortalManager getPortalManager() { return portalManager; }
    public TeleportManager getTeleportManager() { return teleportManager; }
    public PortalCreationManager getPortalCreationManager() { return portalCreationManager; }
    public PortalGUI getPortalGUI() { return portalGUI; }
}
