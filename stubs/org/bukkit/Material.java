// Stand-in for the Bukkit API.
package org.bukkit;

public enum Material {
    AIR, STONE, BEACON, GOLD_BLOCK, BLAZE_ROD, ENDER_PEARL, ARROW
}
