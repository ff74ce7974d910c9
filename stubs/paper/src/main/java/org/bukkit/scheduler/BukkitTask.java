// Stand-in of the Bukkit/Paper API (no registry here serves it): only what the plug-in calls.
package org.bukkit.scheduler;

/**
 * Lacks Bukkit's cancel and getTaskId.
 */
public interface BukkitTask {
}
