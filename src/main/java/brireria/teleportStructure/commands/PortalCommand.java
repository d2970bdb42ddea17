/*
 * Handles the /portal command: onCommand lowercases the first argument and dispatches to one
 * handler per subcommand, with create, public and remove limited to players and list, help and
 * reload open to any sender. Each handler checks its own permission first, then its argument
 * count, then looks portals up through the plugin's PortalManager. Replies are prefixed, colored
 * texts from ConfigManager, with placeholders such as {portal_name} filled by plain string
 * replacement. Create does not build a portal itself; it registers a pending creation with
 * PortalCreationManager and hands out the configured tool.
 */
package brireria.teleportStructure.commands;

import java.util.Map;

import brireria.teleportStructure.TeleportStructure;
import brireria.teleportStructure.portals.Portal;
import brireria.teleportStructure.portals.PortalCreationManager;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PortalCommand implements CommandExecutor {

    private final TeleportStructure plugin;

    public PortalCommand(TeleportStructure plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A bare /portal shows help, which still passes through the help permission check.
        if (args.length == 0) {
            handleHelpCommand(sender);
            return true;
        }

        // Lowercasing makes subcommands case-insensitive, so /portal CREATE and /portal create
        // reach the same handler.
        String subCommand = args[0].toLowerCase();
        switch (subCommand) {
            case "create":
            case "public":
            case "remove":
                // The console and command blocks are refused here, before the cast to Player
                // below.
                if (!(sender instanceof Player)) {
                    sender.sendMessage(plugin.getConfigManager().getMessage("only-for-players"));
                    return true;
                }
                Player player = (Player) sender;
                if (subCommand.equals("create")) {
                    handleCreateCommand(player, args);
                }
                if (subCommand.equals("public")) {
                    handlePublicCommand(player, args);
                }
                if (subCommand.equals("remove")) {
                    handleRemoveCommand(player, args);
                }
                break;

            case "list":
            case "help":
            case "reload":
                if (subCommand.equals("list")) {
                    handleListCommand(sender, args);
                }
                if (subCommand.equals("help")) {
                    handleHelpCommand(sender);
                }
                if (subCommand.equals("reload")) {
                    handleReloadCommand(sender);
                }
                break;

            default:
                sender.sendMessage(plugin.getConfigManager().getMessage("unknown-subcommand"));
                break;
        }
        // Returning true in every case, unknown subcommands included, keeps Bukkit from printing
        // the plugin.yml usage line; all feedback comes from the config messages.
        return true;
    }

    private void handleHelpCommand(CommandSender sender) {
        if (!sender.hasPermission("teleportstructure.command.help")) {
            sender.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
            return;
        }
        // Help lines carry no prefix because getMessageList does not add one; a missing key gives
        // an empty list, so nothing is sent.
        plugin.getConfigManager().getMessageList("help-message").forEach(sender::sendMessage);
    }

    private void handleReloadCommand(CommandSender sender) {
        if (!sender.hasPermission("teleportstructure.admin.reload")) {
            sender.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
            return;
        }
        // Reload rereads config.yml and refills the settings fields; the portal data is not
        // reloaded here.
        plugin.getConfigManager().loadConfig();
        sender.sendMessage(plugin.getConfigManager().getMessage("reload-success"));
    }

    private void handleListCommand(CommandSender sender, String[] args) {
        // Any second argument switches to the admin view of another player's portals, which also
        // works from the console. With no argument, the caller's own portals open in the GUI,
        // which needs a player.
        if (args.length > 1) {
            if (!sender.hasPermission("teleportstructure.admin.list")) {
                sender.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
                return;
            }
            // getOfflinePlayer by name returns an object even for names that never joined, so the
            // played-before or online test decides whether the player is known.
            OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
            if (!target.hasPlayedBefore() && !target.isOnline()) {
                sender.sendMessage(plugin.getConfigManager().getMessage("player-not-found").replace("{player}", args[1]));
                return;
            }

            Map<String, Portal> portals = plugin.getPortalManager().getPlayerPortals(target.getUniqueId());
            if (portals.isEmpty()) {
                sender.sendMessage(plugin.getConfigManager().getMessage("list-empty"));
                return;
            }
            sender.sendMessage(plugin.getConfigManager().getMessage("admin-list-header")
                    .replace("{player}", target.getName())
                    .replace("{count}", String.valueOf(portals.size())));
            // One list-item line is sent per portal name, in the map's own iteration order.
            portals.forEach((name, portal) ->
                    sender.sendMessage(plugin.getConfigManager().getMessage("list-item").replace("{portal_name}", name))
            );
        } else {
            if (!(sender instanceof Player)) {
                sender.sendMessage(plugin.getConfigManager().getMessage("only-for-players"));
                return;
            }
            Player player = (Player) sender;
            if (!player.hasPermission("teleportstructure.command.list")) {
                player.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
                return;
            }
            plugin.getPortalGUI().openPortalList(player, 0);
        }
    }

    private void handleRemoveCommand(Player player, String[] args) {
        if (!player.hasPermission("teleportstructure.command.remove")) {
            player.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
            return;
        }
        if (args.length != 2) {
            player.sendMessage(plugin.getConfigManager().getMessage("usage-portal-remove"));
            return;
        }
        // The id is lowercased before lookup, so /portal remove Home looks up home.
        String portalId = args[1].toLowerCase();
        Portal portal = plugin.getPortalManager().getPortalById(portalId);
        if (portal == null) {
            player.sendMessage(plugin.getConfigManager().getMessage("portal-not-found").replace("{portal_name}", portalId));
            return;
        }
        // Removal is allowed to the owner, or to anyone holding the admin remove permission. For
        // example, an admin removing another player's portal fails the owner test but passes the
        // second test.
        if (!portal.getOwner().equals(player.getUniqueId()) && !player.hasPermission("teleportstructure.admin.remove")) {
            player.sendMessage(plugin.getConfigManager().getMessage("remove-not-owner"));
            return;
        }

        plugin.getPortalManager().removePortal(portalId);
        player.sendMessage(plugin.getConfigManager().getMessage("remove-success").replace("{portal_name}", portalId));
    }

    private void handlePublicCommand(Player player, String[] args) {
        if (!player.hasPermission("teleportstructure.command.public")) {
            player.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
            return;
        }
        if (args.length != 2) {
            player.sendMessage(plugin.getConfigManager().getMessage("usage-portal-public"));
            return;
        }
        String portalId = args[1].toLowerCase();
        Portal portal = plugin.getPortalManager().getPortalById(portalId);
        if (portal == null) {
            player.sendMessage(plugin.getConfigManager().getMessage("portal-not-found").replace("{portal_name}", portalId));
            return;
        }
        // Unlike remove, there is no admin bypass here: only the owner may change visibility.
        if (!portal.getOwner().equals(player.getUniqueId())) {
            player.sendMessage(plugin.getConfigManager().getMessage("public-not-owner"));
            return;
        }

        // Each call flips the flag, so running the command twice restores the previous state.
        // savePortals is called right after the flip so the stored data matches the new flag.
        portal.setPublic(!portal.isPublic());
        plugin.getPortalManager().savePortals();

        if (portal.isPublic()) {
            player.sendMessage(plugin.getConfigManager().getMessage("public-success-on").replace("{portal_name}", portalId));
        } else {
            player.sendMessage(plugin.getConfigManager().getMessage("public-success-off").replace("{portal_name}", portalId));
        }
    }

    private void handleCreateCommand(Player player, String[] args) {
        if (!player.hasPermission("teleportstructure.command.create")) {
            player.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
            return;
        }
        if (args.length != 2) {
            player.sendMessage(plugin.getConfigManager().getMessage("usage-portal-create"));
            return;
        }
        // The id is taken exactly as typed here, with no lowercasing.
        String portalId = args[1];
        PortalCreationManager creationManager = plugin.getPortalCreationManager();

        // A player with a creation already in progress cannot start another one.
        if (creationManager.isCreating(player)) {
            player.sendMessage(plugin.getConfigManager().getMessage("already-creating"));
            return;
        }
        if (plugin.getPortalManager().getPortalById(portalId) != null) {
            player.sendMessage(plugin.getConfigManager().getMessage("portal-already-exists").replace("{portal_name}", portalId));
            return;
        }

        int maxPortals = plugin.getConfigManager().maxPortalsPerPlayer;
        int currentPortals = plugin.getPortalManager().getPlayerPortals(player.getUniqueId()).size();
        // The limit counts the player's existing portals. With a maximum of 5, a player holding 4
        // may start a fifth, while one holding 5 is refused with current 5 and max 5 in the
        // message.
        if (currentPortals >= maxPortals) {
            player.sendMessage(plugin.getConfigManager().getMessage("max-portals-reached")
                    .replace("{current}", String.valueOf(currentPortals))
                    .replace("{max}", String.valueOf(maxPortals)));
            return;
        }

        // The creation is registered before the tool is handed out and the instructions are sent.
        creationManager.startCreation(player, portalId);

        Material toolMaterial = plugin.getConfigManager().creationTool;
        // One item of the configured tool material is given for each started creation.
        player.getInventory().addItem(new ItemStack(toolMaterial));

        player.sendMessage(plugin.getConfigManager().getMessage("creation-start-header").replace("{portal_name}", portalId));
        player.sendMessage(plugin.getConfigManager().getMessage("creation-tool-given").replace("{tool_name}", toolMaterial.name()));
        player.sendMessage(plugin.getConfigManager().getMessage("creation-instruction-1"));
        player.sendMessage(plugin.getConfigManager().getMessage("creation-instruction-2"));
    }
}
