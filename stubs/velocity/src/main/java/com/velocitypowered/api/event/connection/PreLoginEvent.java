// Stand-in of the Velocity API (no registry here serves it): only what the plug-in calls.
package com.velocitypowered.api.event.connection;

import com.velocitypowered.api.proxy.InboundConnection;
import java.util.Optional;
import net.kyori.adventure.text.Component;

public final class PreLoginEvent {
    private final InboundConnection connection;
    private final String username;
    private PreLoginComponentResult result = PreLoginComponentResult.allowed();

    public PreLoginEvent(InboundConnection connection, String username) {
        this.connection = connection;
        this.username = username;
    }

    public InboundConnection getConnection() {
        return connection;
    }

    public String getUsername() {
        return username;
    }

    public PreLoginComponentResult getResult() {
        return result;
    }

    public void setResult(PreLoginComponentResult result) {
        this.result = result;
    }

    /**
     * This stub has only allowed and denied; Velocity's PreLoginComponentResult also has
     * forceOnlineMode and forceOfflineMode.
     */
    public static final class PreLoginComponentResult {
        private static final PreLoginComponentResult ALLOWED = new PreLoginComponentResult(null);
        private final Component reason;

        private PreLoginComponentResult(Component reason) {
            this.reason = reason;
        }

        public boolean isAllowed() {
            return reason == null;
        }

        public Optional<Component> getReasonComponent() {
            return Optional.ofNullable(reason);
        }

        public static PreLoginComponentResult allowed() {
            return ALLOWED;
        }

        public static PreLoginComponentResult denied(Component reason) {
            return new PreLoginComponentResult(reason);
        }
    }
}
