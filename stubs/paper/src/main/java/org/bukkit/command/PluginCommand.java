// Stand-in of the Bukkit/Paper API (no registry here serves it): only what the plug-in calls.
package org.bukkit.command;

/** A command that plugin.yml declares, with the permission it names there. */
public final class PluginCommand extends Command {
    private final String permission;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String permission) {
        this.permission = permission;
    }

    public String getPermission() {
        return permission;
    }

    /**
     * Null until setExecutor here; Bukkit starts a PluginCommand's executor as its owning plug-in.
     */
    public CommandExecutor getExecutor() {
        return executor;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public TabCompleter getTabCompleter() {
        return completer;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }
}
