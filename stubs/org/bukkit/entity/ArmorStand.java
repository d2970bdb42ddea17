// Stand-in for the Bukkit API.
package org.bukkit.entity;

public interface ArmorStand extends Entity {
    void setVisible(boolean visible);
    void setMarker(boolean marker);
}
