/*
 * Keeps portal armor stands in step with loaded chunks: each chunk load asks the teleport manager
 * to spawn stands for portal points in that chunk, and each unload removes every portal-tagged
 * stand among the chunk's entities.
 */
package brireria.teleportStructure.listeners;

import brireria.teleportStructure.TeleportStructure;
import brireria.teleportStructure.portals.TeleportManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;

public class ChunkListener implements Listener {

    private final TeleportManager teleportManager;

    /**
     * Reads the manager once here, so the plugin must already hold its teleport manager when this
     * listener is built.
     */
    public ChunkListener(TeleportStructure plugin) {
        this.teleportManager = plugin.getTeleportManager();
    }

    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        // Portal armor stands are removed on unload, so spawn them again when the chunk loads.
        teleportManager.spawnArmorStandsInChunk(event.getChunk());
    }

    @EventHandler
    public void onChunkUnload(ChunkUnloadEvent event) {
        teleportManager.removeArmorStandsInChunk(event.getChunk());
    }
}
