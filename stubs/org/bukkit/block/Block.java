// Stand-in for the Bukkit API.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface Block {
    Material getType();
    Block getRelative(int modX, int modY, int modZ);
    Location getLocation();
}
