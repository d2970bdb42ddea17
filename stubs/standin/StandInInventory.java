// Stand-in Minecraft server: see ConsoleServer.
package standin;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** A chest or a player's inventory; the main hand is slot 0, and a stack of amount 0 is an empty slot. */
class StandInInventory implements PlayerInventory {
    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] items;

    StandInInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    @Override public int getSize() { return items.length; }
    @Override public InventoryHolder getHolder() { return holder; }
    @Override public void setItem(int index, ItemStack item) { items[index] = item; }

    @Override
    public ItemStack getItem(int index) {
        return items[index] == null || items[index].getAmount() <= 0 ? null : items[index];
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        // Each stack goes whole into the first empty slot, without the merging into matching
        // stacks or splitting by maximum stack size that Bukkit does.
        for (int i = 0; i < add.length; i++) {
            int slot = 0;
            while (slot < items.length && getItem(slot) != null) slot++;
            if (slot < items.length) items[slot] = add[i];
            else leftover.put(i, add[i]);
        }
        return leftover;
    }

    @Override
    public ItemStack getItemInMainHand() {
        // Always slot 0, whereas Bukkit follows the held item slot.
        return getItem(0) == null ? new ItemStack(Material.AIR) : items[0];
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("'" + title + "' (" + items.length + " slots)");
        for (int i = 0; i < items.length; i++) {
            if (getItem(i) != null) text.append("\n  ").append(i).append(": ").append(items[i]);
        }
        return text.toString();
    }
}
