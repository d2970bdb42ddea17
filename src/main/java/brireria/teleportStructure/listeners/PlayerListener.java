/*
 * Handles the player side of portals: moving into a new block teleports the player if a portal
 * stand is within one block, and tool clicks during a creation session set the two portal points.
 * A left click stores point1 in the player's CreationData; a right click checks point2 against it,
 * uses up one tool, hands both points to the portal manager and ends the session. Quitting drops
 * an open session, and breaking a portal's structure block deletes the portal when the config
 * allows it.
 */
package brireria.teleportStructure.listeners;

import java.util.UUID;

import brireria.teleportStructure.TeleportStructure;
import brireria.teleportStructure.portals.Portal;
import brireria.teleportStructure.portals.PortalCreationManager;
import brireria.teleportStructure.portals.TeleportManager;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

public class PlayerListener implements Listener {

    private final TeleportStructure plugin;
    private final TeleportManager teleportManager;
    private final PortalCreationManager creationManager;

    public PlayerListener(TeleportStructure plugin) {
        this.plugin = plugin;
        this.teleportManager = plugin.getTeleportManager();
        this.creationManager = plugin.getPortalCreationManager();
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        // Moves within the same block, such as head turns, return here, so the entity scan runs
        // only when the player changes block.
        if (event.getFrom().getBlockX() == event.getTo().getBlockX() &&
                event.getFrom().getBlockY() == event.getTo().getBlockY() &&
                event.getFrom().getBlockZ() == event.getTo().getBlockZ()) {
            return;
        }

        Player player = event.getPlayer();
        // Scans a box reaching one block from the player on each axis; the first portal stand
        // found decides the teleport.
        for (Entity entity : player.getNearbyEntities(1.0, 1.0, 1.0)) {
            if (teleportManager.isPortalArmorStand(entity)) {
                // The cast holds because isPortalArmorStand requires the ARMOR_STAND entity type.
                teleportManager.teleportPlayer(player, (ArmorStand) entity);
                return;
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();

        if (!creationManager.isCreating(player)) return;

        ItemStack itemInHand = player.getInventory().getItemInMainHand();
        Material creationTool = plugin.getConfigManager().creationTool;
        if (itemInHand.getType() != creationTool) return;

        // Cancelled before the clicked-block check, so tool clicks into the air during a session
        // are cancelled too.
        event.setCancelled(true);

        Block clickedBlock = event.getClickedBlock();
        if (clickedBlock == null) return;

        // The structure check applies to both clicks, so each point must be the center of the
        // configured 3x3 pattern.
        if (plugin.getConfigManager().structureCheckEnabled && !isStructureValid(clickedBlock)) {
            player.sendMessage(plugin.getConfigManager().getMessage("invalid-structure"));
            return;
        }

        Action action = event.getAction();
        // Non-null here because isCreating passed above.
        PortalCreationManager.CreationData data = creationManager.getCreationData(player);

        if (action == Action.LEFT_CLICK_BLOCK) {
            data.setPoint1(clickedBlock.getLocation());
            player.sendMessage(plugin.getConfigManager().getMessage("creation-point1-set").replace("{portal_name}", data.getPortalId()));
            plugin.getConfigManager().playEffect(clickedBlock.getLocation(), "set-point");

        } else if (action == Action.RIGHT_CLICK_BLOCK) {
            // Point2 is never stored; a right click before any left click only sends a reminder.
            if (data.getPoint1() == null) {
                player.sendMessage(plugin.getConfigManager().getMessage("creation-point2-first"));
                return;
            }

            Location point1 = data.getPoint1();
            Location point2 = clickedBlock.getLocation();

            if (point2.equals(point1)) {
                player.sendMessage(plugin.getConfigManager().getMessage("creation-points-cant-match"));
                return;
            }

            if (!plugin.getConfigManager().allowCrossWorld && !point1.getWorld().equals(point2.getWorld())) {
                player.sendMessage(plugin.getConfigManager().getMessage("cross-world-forbidden"));
                return;
            }

            if (plugin.getPortalManager().isLocationPairInUse(point1, point2)) {
                player.sendMessage(plugin.getConfigManager().getMessage("portal-locations-in-use"));
                return;
            }

            plugin.getConfigManager().playEffect(point1, "creation-success");
            plugin.getConfigManager().playEffect(point2, "creation-success");
            player.sendMessage(plugin.getConfigManager().getMessage("creation-success").replace("{portal_name}", data.getPortalId()));

            // One tool item is used up per portal, taken only after every check above has passed.
            itemInHand.setAmount(itemInHand.getAmount() - 1);
            plugin.getPortalManager().createPortal(data.getPortalId(), player.getUniqueId(), point1, point2);
            creationManager.endCreation(player);
        }
    }

    /**
     * Example: with center block X and border block Y, the clicked block must be X and all eight
     * blocks around it on the same level (x and z from -1 to 1, center skipped) must be Y; blocks
     * above or below are not checked.
     */
    private boolean isStructureValid(Block centerBlock) {
        Material centerMaterial = plugin.getConfigManager().structureCenterBlock;
        Material borderMaterial = plugin.getConfigManager().structureBorderBlock;

        if (centerBlock.getType() != centerMaterial) return false;

        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                if (x == 0 && z == 0) continue;
                if (centerBlock.getRelative(x, 0, z).getType() != borderMaterial) {
                    return false;
                }
            }
        }
        return true;
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        if (creationManager.isCreating(player)) {
            creationManager.endCreation(player);
        }
    }

    /**
     * MONITOR priority with ignoreCancelled runs after other listeners and only for breaks still
     * uncancelled at that point, so the portal goes only with a break that stands.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        // If structure deletion is disabled in the config, this entire
        // event listener does nothing, protecting portal structures.
        if (!plugin.getConfigManager().deleteOnBreak) {
            return;
        }

        Location brokenBlockLoc = event.getBlock().getLocation();
        // A null result means the block is not part of a portal, and the break is left alone.
        Portal portal = plugin.getPortalManager().findPortalByStructureBlock(brokenBlockLoc);

        if (portal != null) {
            plugin.getPortalManager().removePortal(portal.getId());

            UUID ownerId = portal.getOwner();
            // The portal is removed even if the owner is offline; only the message depends on them
            // being online.
            Player owner = Bukkit.getPlayer(ownerId);
            if (owner != null && owner.isOnline()) {
                owner.sendMessage(plugin.getConfigManager().getMessage("portal-destroyed-by-break").replace("{portal_name}", portal.getId()));
            }

            plugin.getConfigManager().playEffect(brokenBlockLoc, "creation-success");
        }
    }
}
