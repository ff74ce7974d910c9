// Stand-in of the Bukkit/Paper API (no registry here serves it): only what the plug-in calls.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String permission);
}
