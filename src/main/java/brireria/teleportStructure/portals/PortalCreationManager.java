/*
 * Tracks in-progress portal creation per player UUID: startCreation opens a session holding the
 * chosen portal id, PlayerListener stores the left-clicked point1 in it and reads it back on right
 * click, and endCreation drops it once a portal is built or the player quits.
 */
package brireria.teleportStructure.portals;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PortalCreationManager {

    private final Map<UUID, CreationData> creationSessions = new HashMap<>();

    public void startCreation(Player player, String portalId) {
        // A second call for the same player replaces the earlier session and loses its point1.
        creationSessions.put(player.getUniqueId(), new CreationData(portalId));
    }

    public void endCreation(Player player) {
        creationSessions.remove(player.getUniqueId());
    }

    public boolean isCreating(Player player) {
        return creationSessions.containsKey(player.getUniqueId());
    }

    public void setPoint1(Player player, Location location) {
        CreationData data = creationSessions.get(player.getUniqueId());
        if (data != null) {
            data.setPoint1(location);
        }
    }

    public CreationData getCreationData(Player player) {
        // Null if no session exists, so callers check isCreating first.
        return creationSessions.get(player.getUniqueId());
    }

    public static class CreationData {
        private final String portalId;
        private Location point1;

        public CreationData(String portalId) {
            this.portalId = portalId;
            this.point1 = null;
        }

        public String getPortalId() { return portalId; }
        public Location getPoint1() { return point1; }
        public void setPoint1(Location point1) { this.point1 = point1; }
    }
}
