// Stand-in for the Minecraft server's API: a command from plugin.yml, handed to the plugin's executor and completer.
package org.bukkit.command;

import java.util.List;

public class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, String usage) { super(name, usage); }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    public void execute(CommandSender sender, String label, String[] args) {
        // Runs the executor without the permission check Bukkit makes first.
        if (!executor.onCommand(sender, this, label, args)) sender.sendMessage(getUsage().replace("<command>", label));
    }

    public List<String> tabComplete(CommandSender sender, String label, String[] args) { return completer.onTabComplete(sender, this, label, args); }
}
