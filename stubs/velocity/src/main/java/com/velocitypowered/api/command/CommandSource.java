// Stand-in of the Velocity API (no registry here serves it): only what the plug-in calls.
package com.velocitypowered.api.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSource extends Audience {
    boolean hasPermission(String permission);
}
