// Stand-in of the Velocity API (no registry here serves it): only what the plug-in calls.
package com.velocitypowered.api.event.proxy;

public final class ProxyShutdownEvent {
}
