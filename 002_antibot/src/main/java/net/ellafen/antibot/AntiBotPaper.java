package net.ellafen.antibot;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class AntiBotPaper extends JavaPlugin implements Listener, CommandExecutor, TabCompleter {

    private Cekirdek cekirdek;

    @Override
    public void onEnable() {
        cekirdek = new Cekirdek(getDataFolder().toPath(), cevrimiciMi(), getLogger()::info);
        getServer().getPluginManager().registerEvents(this, this);
        PluginCommand komut = getCommand("antibot");
        // Null when plugin.yml does not declare the command.
        if (komut != null) {
            komut.setExecutor(this);
            komut.setTabCompleter(this);
        }
        // dakikada bir (1200 tick) asenkron çalışır
        getServer().getScheduler().runTaskTimerAsynchronously(this, cekirdek::dakikalik, 1200L, 1200L);
    }

    @Override
    public void onDisable() {
        // Null when onEnable failed before creating it.
        if (cekirdek != null) {
            cekirdek.kaydet();
        }
    }

    /**
     * Reports whether names are verified, also behind a Velocity or BungeeCord proxy. Config paths
     * are relative to the working directory. A read error or no online-mode setting gives false.
     */
    private boolean cevrimiciMi() {
        if (getServer().getOnlineMode()) {
            return true;
        }
        try {
            File paper = new File("config", "paper-global.yml");
            YamlConfiguration p = paper.isFile() ? YamlConfiguration.loadConfiguration(paper) : null;
            // With Velocity forwarding, the proxy's online-mode setting wins and defaults to true.
            if (p != null && p.getBoolean("proxies.velocity.enabled", false)) {
                return p.getBoolean("proxies.velocity.online-mode", true);
            }
            File spigot = new File("spigot.yml");
            if (spigot.isFile() && YamlConfiguration.loadConfiguration(spigot).getBoolean("settings.bungeecord", false)) {
                // Without paper-global.yml, BungeeCord mode is assumed to be online.
                return p == null || p.getBoolean("proxies.bungee-cord.online-mode", true);
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    private static String ip(InetSocketAddress adres) {
        // "?" stands in when the address or host is absent.
        return adres == null || adres.getAddress() == null ? "?" : adres.getAddress().getHostAddress();
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void girisOncesi(AsyncPlayerPreLoginEvent e) {
        // LOWEST runs first, so this only skips logins already denied before it; later handlers
        // can still override the kick.
        if (e.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            return;
        }
        String neden = cekirdek.girisKontrol(e.getName(), e.getAddress().getHostAddress());
        if (neden != null) {
            e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, neden);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void katildi(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        cekirdek.katildi(p.getUniqueId(), p.getName(), ip(p.getAddress()));
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void ayrildi(PlayerQuitEvent e) {
        cekirdek.ayrildi(e.getPlayer().getUniqueId());
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void komutYazildi(PlayerCommandPreprocessEvent e) {
        if (!Cekirdek.gizliMi(e.getMessage())) {
            return;
        }
        // Cancelled before the check, so the hidden command never runs even when no kick follows.
        e.setCancelled(true);
        Player p = e.getPlayer();
        String mesaj = cekirdek.mcbotYakala(p.getName());
        if (mesaj == null) {
            return;
        }
        // oyuncu atma işlemi ana iş parçacığında yapılır
        getServer().getScheduler().runTask(this, () -> {
            // The player may have quit before the task runs.
            if (p.isOnline()) {
                p.kickPlayer(mesaj);
            }
        });
    }

    @Override
    public boolean onCommand(CommandSender sender, Command komut, String etiket, String[] args) {
        for (String satir : cekirdek.komut(args)) {
            sender.sendMessage(satir);
        }
        // Always true, so Bukkit never prints the usage text.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command komut, String etiket, String[] args) {
        return Cekirdek.tamamla(args);
    }
}
