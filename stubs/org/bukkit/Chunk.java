// Stand-in for the Bukkit API.
package org.bukkit;

import org.bukkit.entity.Entity;

public interface Chunk {
    Entity[] getEntities();
    boolean isLoaded();
}
