// Stand-in of the Velocity API (no registry here serves it): only what the plug-in calls.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.proxy.config.ProxyConfig;
import com.velocitypowered.api.scheduler.Scheduler;

public interface ProxyServer {
    ProxyConfig getConfiguration();

    CommandManager getCommandManager();

    Scheduler getScheduler();
}
