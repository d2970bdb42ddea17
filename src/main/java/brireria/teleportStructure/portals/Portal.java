/*
 * Holds one portal: a fixed id and owner UUID, two block locations that lead to each other, and a
 * mutable public flag that lets players other than the owner use it.
 */
package brireria.teleportStructure.portals;

import java.util.UUID;

import org.bukkit.Location;

public class Portal {
    private final String id;
    private final UUID owner;
    private Location point1;
    private Location point2;
    /**
     * False restricts teleporting to the owner.
     */
    private boolean isPublic;

    public Portal(String id, UUID owner, Location point1, Location point2, boolean isPublic) {
        this.id = id;
        this.owner = owner;
        this.point1 = point1;
        this.point2 = point2;
        this.isPublic = isPublic;
    }

    public String getId() { return id; }
    public UUID getOwner() { return owner; }
    public Location getPoint1() { return point1; }
    public Location getPoint2() { return point2; }
    public boolean isPublic() { return isPublic; }
    public void setPublic(boolean aPublic) { isPublic = aPublic; }
}
