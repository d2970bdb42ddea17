// Stand-in for the Bukkit API.
package org.bukkit;

public enum Particle {
    END_ROD, FLAME, PORTAL, REVERSE_PORTAL
}
