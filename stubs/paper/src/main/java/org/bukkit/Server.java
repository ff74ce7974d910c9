// Stand-in of the Bukkit/Paper API (no registry here serves it): only what the plug-in calls.
package org.bukkit;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    boolean getOnlineMode();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();
}
