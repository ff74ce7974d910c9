// Stand-in of the Velocity API (no registry here serves it): only what the plug-in calls.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandSource;
import java.util.UUID;
import net.kyori.adventure.text.Component;

public interface Player extends CommandSource, InboundConnection {
    String getUsername();

    UUID getUniqueId();

    void disconnect(Component reason);
}
