// Stand-in for the Bukkit API.
package org.bukkit.command;

import java.util.List;

public final class PluginCommand extends Command {
    private final String usage;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, String usage) {
        super(name);
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        boolean success = executor.onCommand(sender, this, commandLabel, args);
        if (!success && usage != null) sender.sendMessage(usage.replace("<command>", commandLabel));
        return success;
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        // With no completer, Bukkit tries the executor and then player names. Here the list is
        // empty.
        return completer == null ? List.of() : completer.onTabComplete(sender, this, alias, args);
    }
}
