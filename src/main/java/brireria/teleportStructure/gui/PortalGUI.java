/*
 * Shows a player's own portals as a paged, read-only chest inventory of 54 slots, sorted by id,
 * with 45 portal items per page. Arrows in the bottom corners lead to the previous and next page.
 * Each opened inventory gets a holder that records its page. The click listener uses that holder
 * to recognise the list, cancel every click on it and reopen the neighbouring page. The title,
 * item names and lore come from config messages with & colour codes.
 */
package brireria.teleportStructure.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import brireria.teleportStructure.TeleportStructure;
import brireria.teleportStructure.portals.Portal;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class PortalGUI implements Listener {

    /**
     * Slots 0 to 44 hold portals, and the bottom row holds only the two arrows, in slots 45 and
     * 53.
     */
    private static final int PORTALS_PER_PAGE = 45;
    private static final int PREVIOUS_PAGE_SLOT = 45;
    private static final int NEXT_PAGE_SLOT = 53;

    private final TeleportStructure plugin;

    public PortalGUI(TeleportStructure plugin) {
        this.plugin = plugin;
    }

    public void openPortalList(Player player, int page) {
        List<Portal> portals = new ArrayList<>(plugin.getPortalManager().getPlayerPortals(player.getUniqueId()).values());
        if (portals.isEmpty()) {
            player.sendMessage(plugin.getConfigManager().getMessage("list-empty"));
            return;
        }
        // Sorting by id gives each portal a fixed page and slot, which paging between separate
        // opens relies on.
        portals.sort(Comparator.comparing(Portal::getId));

        PortalListHolder holder = new PortalListHolder(page);
        Inventory inventory = Bukkit.createInventory(holder, 54, getText("gui-title").replace("{page}", String.valueOf(page + 1)));
        // The holder can only be filled in here, because the inventory needs the holder when it is
        // created. Until this line, getInventory returns null.
        holder.inventory = inventory;

        // Page index 1 shows portals 45 to 89 in slots 0 to 44. With 50 portals it holds 5 items
        // and only the previous arrow, because 45 + 45 is not below 50.
        int first = page * PORTALS_PER_PAGE;
        for (int i = first; i < portals.size() && i < first + PORTALS_PER_PAGE; i++) {
            Portal portal = portals.get(i);
            inventory.setItem(i - first, createItem(Material.ENDER_PEARL,
                    getText("gui-item-name").replace("{portal_name}", portal.getId()),
                    getText(portal.isPublic() ? "gui-public" : "gui-private")));
        }
        if (page > 0) {
            inventory.setItem(PREVIOUS_PAGE_SLOT, createItem(Material.ARROW, getText("gui-previous-page")));
        }
        if (first + PORTALS_PER_PAGE < portals.size()) {
            inventory.setItem(NEXT_PAGE_SLOT, createItem(Material.ARROW, getText("gui-next-page")));
        }
        player.openInventory(inventory);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof PortalListHolder)) return;
        // The list is read-only: no item may be taken out of it.
        event.setCancelled(true);

        PortalListHolder holder = (PortalListHolder) event.getInventory().getHolder();
        int slot = event.getRawSlot();
        // The item check ignores a click on an empty corner, such as slot 45 on the first page.
        if ((slot == PREVIOUS_PAGE_SLOT || slot == NEXT_PAGE_SLOT) && event.getInventory().getItem(slot) != null) {
            Player player = (Player) event.getWhoClicked();
            // Raw slots number the top inventory from 0, so clicks in the player's own inventory
            // below never match 45 or 53.
            int page = slot == NEXT_PAGE_SLOT ? holder.page + 1 : holder.page - 1;
            // Inventories are opened on the next tick, not inside a click event.
            Bukkit.getScheduler().runTask(plugin, () -> openPortalList(player, page));
        }
    }

    private ItemStack createItem(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(Arrays.asList(lore));
        item.setItemMeta(meta);
        return item;
    }

    private String getText(String key) {
        // A key missing from messages falls back to the key text itself, so a gap in the config
        // shows a string such as gui-next-page.
        return ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("messages." + key, key));
    }

    private static class PortalListHolder implements InventoryHolder {
        private final int page;
        private Inventory inventory;

        PortalListHolder(int page) {
            this.page = page;
        }

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }
}
