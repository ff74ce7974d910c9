// Stand-in of the Velocity API (no registry here serves it): only what the plug-in calls.
package com.velocitypowered.api.command;

public interface CommandManager {
    void register(String alias, Command command, String... otherAliases);
}
