/*
 * Suggests completions for the portal command from the arguments typed so far. The first argument
 * offers only the subcommands the sender has permission for. The second argument offers portal ids
 * for "public" and "remove", or online player names for "list". Portal ids come from the plugin's
 * portal manager, either every portal or only the player's own. All candidates are then filtered
 * by a case-insensitive prefix match on the last typed argument and sorted.
 */
package brireria.teleportStructure.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import brireria.teleportStructure.TeleportStructure;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class PortalTabCompleter implements TabCompleter {

    private static final List<String> SUBCOMMANDS = Arrays.asList("create", "public", "remove", "list", "help", "reload");

    private final TeleportStructure plugin;

    public PortalTabCompleter(TeleportStructure plugin) {
        this.plugin = plugin;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> options = new ArrayList<>();
        if (args.length == 1) {
            for (String subCommand : SUBCOMMANDS) {
                // The same permissions PortalCommand checks.
                String permission = subCommand.equals("reload") ? "teleportstructure.admin.reload" : "teleportstructure.command." + subCommand;
                if (sender.hasPermission(permission)) {
                    options.add(subCommand);
                }
            }
        } else if (args.length == 2) {
            String subCommand = args[0].toLowerCase();
            // The console gets no id suggestions, because the ids are looked up through a player's
            // UUID.
            if ((subCommand.equals("public") || subCommand.equals("remove")) && sender instanceof Player) {
                Player player = (Player) sender;
                // A player with teleportstructure.admin.remove is offered every portal id.
                // "public", and "remove" without that permission, offer only the player's own
                // portals.
                if (subCommand.equals("remove") && player.hasPermission("teleportstructure.admin.remove")) {
                    options.addAll(plugin.getPortalManager().getAllPortals().keySet());
                } else {
                    options.addAll(plugin.getPortalManager().getPlayerPortals(player.getUniqueId()).keySet());
                }
            } else if (subCommand.equals("list") && sender.hasPermission("teleportstructure.admin.list")) {
                Bukkit.getOnlinePlayers().forEach(player -> options.add(player.getName()));
            }
        }
        // An empty last argument, as after a trailing space, matches every option. With three or
        // more arguments the options list stays empty, so nothing is suggested. For example, "re"
        // as the first argument gives [reload, remove] to a sender holding both permissions.
        String typed = args[args.length - 1].toLowerCase();
        return options.stream()
                .filter(option -> option.toLowerCase().startsWith(typed))
                .sorted()
                .collect(Collectors.toList());
    }
}
