// Stand-in for the Bukkit API.
package org.bukkit.inventory;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private int amount = 1;
    private ItemMeta meta = new Meta();

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    /**
     * Bukkit returns a copy of the meta, so changes count only after setItemMeta. This stub
     * returns the stored meta itself.
     */
    public ItemMeta getItemMeta() { return meta; }

    public boolean setItemMeta(ItemMeta itemMeta) {
        this.meta = itemMeta;
        return true;
    }

    @Override
    public String toString() {
        return type + (amount == 1 ? "" : " x" + amount) + (meta.getDisplayName() == null ? "" : " '" + meta.getDisplayName() + "'")
                + (meta.getLore().isEmpty() ? "" : " " + meta.getLore());
    }

    private static final class Meta implements ItemMeta {
        private String displayName;
        private List<String> lore = List.of();

        @Override public String getDisplayName() { return displayName; }
        @Override public void setDisplayName(String name) { this.displayName = name; }
        @Override public List<String> getLore() { return lore; }
        @Override public void setLore(List<String> lore) { this.lore = List.copyOf(lore); }
    }
}
