// Stand-in Minecraft server: see ConsoleServer.
package standin;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

/** Blocks are AIR unless set; the chunks within 4 of the origin are loaded at start. Players are not in the entity list. */
class StandInWorld implements World {
    final List<Entity> entities = new ArrayList<>();
    private final String name;
    private final PrintStream out;
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final Set<Chunk> loadedChunks = new HashSet<>();

    StandInWorld(String name, PrintStream out) {
        this.name = name;
        this.out = out;
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                loadedChunks.add(getChunkAt(x, z));
            }
        }
    }

    @Override public String getName() { return name; }

    Material getType(int x, int y, int z) { return blocks.getOrDefault(List.of(x, y, z), Material.AIR); }
    void setType(int x, int y, int z, Material type) { blocks.put(List.of(x, y, z), type); }
    Block getBlockAt(int x, int y, int z) { return new StandInBlock(this, x, y, z); }
    /**
     * Unlike Bukkit, which loads the chunk it returns, this makes a chunk value without loading
     * it; only setLoaded and the start-up area change what counts as loaded.
     */
    Chunk getChunkAt(int x, int z) { return new StandInChunk(this, x, z); }
    boolean isLoaded(Chunk chunk) { return loadedChunks.contains(chunk); }

    void setLoaded(Chunk chunk, boolean loaded) {
        if (loaded) loadedChunks.add(chunk);
        else loadedChunks.remove(chunk);
    }

    @Override
    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    @Override
    public Chunk getChunkAt(Location location) {
        return getChunkAt(location.getBlockX() >> 4, location.getBlockZ() >> 4);
    }

    @Override
    public Chunk[] getLoadedChunks() {
        return loadedChunks.toArray(new Chunk[0]);
    }

    @Override
    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls) {
        return entities.stream().filter(cls::isInstance).map(cls::cast).collect(Collectors.toList());
    }

    @Override
    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        return entities.stream().filter(entity -> {
            Location at = entity.getLocation();
            return Math.abs(at.getX() - location.getX()) <= x && Math.abs(at.getY() - location.getY()) <= y
                    && Math.abs(at.getZ() - location.getZ()) <= z;
        }).collect(Collectors.toList());
    }

    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        // Bukkit spawns any spawnable type, but here every other type throws.
        if (type != EntityType.ARMOR_STAND) throw new IllegalArgumentException("The stand-in spawns armor stands only: " + type);
        Entity entity = new StandInArmorStand(location.clone());
        entities.add(entity);
        return entity;
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Only prints a line instead of sending the sound to nearby players.
        out.println("sound " + sound + " at " + location);
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        // Likewise only prints, and the offsets and extra value are ignored.
        out.println("particle " + particle + " x" + count + " at " + location);
    }

    record StandInChunk(StandInWorld world, int x, int z) implements Chunk {
        @Override
        public Entity[] getEntities() {
            return world.entities.stream().filter(entity -> equals(entity.getLocation().getChunk())).toArray(Entity[]::new);
        }

        @Override
        public boolean isLoaded() {
            return world.isLoaded(this);
        }
    }

    record StandInBlock(StandInWorld world, int x, int y, int z) implements Block {
        @Override public Material getType() { return world.getType(x, y, z); }
        @Override public Block getRelative(int modX, int modY, int modZ) { return world.getBlockAt(x + modX, y + modY, z + modZ); }
        @Override public Location getLocation() { return new Location(world, x, y, z); }
    }
}
