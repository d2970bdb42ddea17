// Stand-in Minecraft server: see ConsoleServer.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

abstract class StandInEntity implements Entity {
    Location location;
    private final UUID uniqueId;
    private final EntityType type;
    private final PersistentDataContainer data = new DataContainer();
    private String customName;
    private boolean gravity = true;
    private boolean invulnerable;

    StandInEntity(UUID uniqueId, EntityType type, Location location) {
        this.uniqueId = uniqueId;
        this.type = type;
        this.location = location;
    }

    @Override public UUID getUniqueId() { return uniqueId; }
    @Override public EntityType getType() { return type; }
    @Override public Location getLocation() { return location.clone(); }
    @Override public String getCustomName() { return customName; }
    @Override public void setCustomName(String name) { this.customName = name; }
    @Override public void setGravity(boolean gravity) { this.gravity = gravity; }
    @Override public void setInvulnerable(boolean flag) { this.invulnerable = flag; }
    @Override public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public boolean teleport(Location target) {
        location = target.clone();
        return true;
    }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> nearby = new ArrayList<>(location.getWorld().getNearbyEntities(location, x, y, z));
        nearby.remove(this);
        return nearby;
    }

    @Override
    public void remove() {
        ((StandInWorld) location.getWorld()).entities.remove(this);
    }

    @Override
    public String toString() {
        return type + (customName == null ? "" : " '" + customName + "'") + " at " + location
                + (gravity ? "" : " no-gravity") + (invulnerable ? " invulnerable" : "");
    }

    private static final class DataContainer implements PersistentDataContainer {
        private final Map<NamespacedKey, Object> values = new HashMap<>();

        @Override
        public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
            // Bukkit rejects a null value and stores type.toPrimitive(value). Its has checks the
            // primitive type, so types sharing a primitive match each other. This stub keeps the
            // complex value, and only its own complex type matches.
            values.put(key, value);
        }

        @Override
        public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
            return type.getComplexType().isInstance(values.get(key));
        }

        @Override
        public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
            return has(key, type) ? type.getComplexType().cast(values.get(key)) : null;
        }
    }
}
