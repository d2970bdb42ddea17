// Stand-in for the Bukkit API.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.persistence.PersistentDataContainer;

public interface Entity {
    UUID getUniqueId();
    EntityType getType();
    Location getLocation();
    boolean teleport(Location location);
    List<Entity> getNearbyEntities(double x, double y, double z);
    void remove();
    String getCustomName();
    void setCustomName(String name);
    void setGravity(boolean gravity);
    void setInvulnerable(boolean flag);
    PersistentDataContainer getPersistentDataContainer();
}
