// Stand-in Minecraft server: see ConsoleServer.
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;

class StandInArmorStand extends StandInEntity implements ArmorStand {
    private boolean visible = true;
    private boolean marker;

    StandInArmorStand(Location location) {
        super(UUID.randomUUID(), EntityType.ARMOR_STAND, location);
    }

    @Override public void setVisible(boolean visible) { this.visible = visible; }
    @Override public void setMarker(boolean marker) { this.marker = marker; }

    @Override
    public String toString() {
        return super.toString() + (visible ? "" : " invisible") + (marker ? " marker" : "");
    }
}
