// Stand-in of the Bukkit/Paper API (no registry here serves it): only what the plug-in calls.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.UUID;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
    UUID getUniqueId();

    String getName();

    InetSocketAddress getAddress();

    boolean isOnline();

    void kickPlayer(String message);
}
