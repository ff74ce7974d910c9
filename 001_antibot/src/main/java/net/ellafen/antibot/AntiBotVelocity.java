/*
 * Connects Velocity proxy events to a Cekirdek instance that holds the anti-bot state. On proxy
 * start it builds that instance from the data folder, the proxy's online-mode flag and the logger,
 * registers the permission-gated antibot command, and schedules a task once a minute. Logins are
 * checked before they complete, joins and disconnects are reported by player UUID, and some player
 * commands are blocked. State is saved on shutdown.
 */
package net.ellafen.antibot;

import com.google.inject.Inject;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.event.PostOrder;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.command.CommandExecuteEvent;
import com.velocitypowered.api.event.connection.DisconnectEvent;
import com.velocitypowered.api.event.connection.PostLoginEvent;
import com.velocitypowered.api.event.connection.PreLoginEvent;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.slf4j.Logger;

@Plugin(id = "voidguard", name = "VoidGuard", version = "1.0.0",
        description = "Hafif anti-bot. ExampleDev tarafından yapılmıştır.", authors = "ExampleDev")
public final class AntiBotVelocity {

    private final ProxyServer sunucu;
    private final Logger log;
    private final Path klasor;
    /**
     * Stays null until basla runs; girisOncesi and kapan check for that before using it.
     */
    private Cekirdek cekirdek;

    @Inject
    public AntiBotVelocity(ProxyServer sunucu, Logger log, @DataDirectory Path klasor) {
        this.sunucu = sunucu;
        this.log = log;
        this.klasor = klasor;
    }

    /**
     * Parses legacy section-sign colour codes, so "§cHi" becomes a red "Hi" component.
     */
    private static Component yazi(String s) {
        return LegacyComponentSerializer.legacySection().deserialize(s);
    }

    private static String ip(InetSocketAddress a) {
        // Gives "?" when either the socket address or its resolved InetAddress is missing.
        return a != null && a.getAddress() != null ? a.getAddress().getHostAddress() : "?";
    }

    @Subscribe
    public void basla(ProxyInitializeEvent e) {
        cekirdek = new Cekirdek(klasor, sunucu.getConfiguration().isOnlineMode(), log::info);
        sunucu.getCommandManager().register("antibot", new SimpleCommand() {
            @Override
            public void execute(Invocation i) {
                // The command's replies come from Cekirdek as legacy-coded lines, each sent to the
                // caller as its own message.
                for (String s : cekirdek.komut(i.arguments())) {
                    i.source().sendMessage(yazi(s));
                }
            }

            @Override
            public boolean hasPermission(Invocation i) {
                return i.source().hasPermission("antibot.yonet");
            }

            @Override
            public List<String> suggest(Invocation i) {
                return Cekirdek.tamamla(i.arguments());
            }
        });
        // Runs first one minute after startup, then every minute after that.
        sunucu.getScheduler().buildTask(this, cekirdek::dakikalik)
                .delay(1, TimeUnit.MINUTES).repeat(1, TimeUnit.MINUTES).schedule();
    }

    @Subscribe
    public void kapan(ProxyShutdownEvent e) {
        if (cekirdek != null) cekirdek.kaydet();
    }

    @Subscribe(order = PostOrder.FIRST)
    public void girisOncesi(PreLoginEvent e) {
        // Skips connections that an earlier listener has already denied.
        if (cekirdek == null || !e.getResult().isAllowed()) return;
        String r = cekirdek.girisKontrol(e.getUsername(), ip(e.getConnection().getRemoteAddress()));
        // A null result lets the login continue; any other value is used as the kick text.
        if (r != null) {
            e.setResult(PreLoginEvent.PreLoginComponentResult.denied(yazi(r)));
        }
    }

    /**
     * LAST ordering makes this run after other listeners have handled the join.
     */
    @Subscribe(order = PostOrder.LAST)
    public void katildi(PostLoginEvent e) {
        Player p = e.getPlayer();
        cekirdek.katildi(p.getUniqueId(), p.getUsername(), ip(p.getRemoteAddress()));
    }

    @Subscribe(order = PostOrder.LAST)
    public void ayrildi(DisconnectEvent e) {
        cekirdek.ayrildi(e.getPlayer().getUniqueId());
    }

    @Subscribe(order = PostOrder.FIRST)
    public void komutYazildi(CommandExecuteEvent e) {
        if (!(e.getCommandSource() instanceof Player p)) return;
        // Only commands that gizliMi flags are blocked; all others pass through untouched.
        if (!Cekirdek.gizliMi(e.getCommand())) return;
        e.setResult(CommandExecuteEvent.CommandResult.denied());
        // The player is disconnected only when mcbotYakala returns a message.
        String mesaj = cekirdek.mcbotYakala(p.getUsername());
        if (mesaj != null) p.disconnect(yazi(mesaj));
    }
}
