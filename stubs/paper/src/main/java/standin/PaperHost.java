// Stand-in Paper server (the real one is not served here): it loads one plug-in from its jar as the
// server does and drives it from typed lines. See README.md for the lines it reads.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public final class PaperHost extends LineHost implements Server, PluginManager, BukkitScheduler {
    private final boolean onlineMode = onlineMode();
    /** The server's main thread: plug-in start and stop, every typed line, and runTask. */
    private final ExecutorService main = Executors.newSingleThreadExecutor();
    private final ScheduledExecutorService async = Executors.newSingleThreadScheduledExecutor();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            System.out.println(plain(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };
    private JavaPlugin plugin;

    /** Takes the plug-in jar; the working directory is the server's folder. */
    public static void main(String[] args) throws Exception {
        run(Path.of(args[0]).toUri().toURL(), new InputStreamReader(System.in, StandardCharsets.UTF_8));
    }

    /** Loads the plug-in from a jar or class folder, reads lines until "stop" or their end, then disables it. */
    public static void run(URL source, Reader lines) throws Exception {
        PaperHost host = new PaperHost();
        try {
            host.onMain(() -> host.load(source));
            host.read(lines);
            host.onMain(host.plugin::onDisable);
        } finally {
            host.main.shutdown();
            host.async.shutdownNow();
        }
    }

    /** online-mode in server.properties, true when absent. */
    private static boolean onlineMode() {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(Path.of("server.properties"), StandardCharsets.ISO_8859_1)) {
            p.load(r);
        } catch (IOException e) {
            return true;
        }
        return !"false".equals(p.getProperty("online-mode", "true").strip());
    }

    private static String plain(String text) {
        return text.replaceAll("§.", "");
    }

    @Override
    protected void onMain(Step step) throws Exception {
        try {
            main.submit(() -> {
                step.run();
                return null;
            }).get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof Exception x ? x : e;
        }
    }

    /** plugin.yml gives the main class, the name (data folder plugins/name) and the commands; then onEnable. */
    private void load(URL source) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {source}, PaperHost.class.getClassLoader());
        Map<?, ?> desc;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            desc = new Yaml().load(in);
        }
        String name = (String) desc.get("name");
        if (desc.get("commands") instanceof Map<?, ?> declared) {
            declared.forEach((command, values) -> commands.put(command.toString().toLowerCase(Locale.ROOT),
                    new PluginCommand(values instanceof Map<?, ?> v ? (String) v.get("permission") : null)));
        }
        plugin = (JavaPlugin) loader.loadClass((String) desc.get("main")).getDeclaredConstructor().newInstance();
        Logger log = Logger.getAnonymousLogger();
        log.setUseParentHandlers(false);
        log.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                System.out.println("[" + name + "] " + r.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        plugin.init(this, new File("plugins", name), log, commands);
        plugin.onEnable();
    }

    @Override
    protected String preLogin(String name, InetSocketAddress address) {
        AsyncPlayerPreLoginEvent e = new AsyncPlayerPreLoginEvent(name, address.getAddress());
        // Fired on the thread that runs typed lines, the main thread here; Paper fires
        // AsyncPlayerPreLoginEvent off the main thread.
        fire(e);
        return e.getLoginResult() == AsyncPlayerPreLoginEvent.Result.ALLOWED ? null : plain(e.getKickMessage());
    }

    @Override
    protected Connection player(String name, InetSocketAddress address) {
        return new Online(name, address);
    }

    @Override
    protected void joined(Connection player) {
        fire(new PlayerJoinEvent((Player) player));
    }

    @Override
    protected void quit(Connection player) {
        fire(new PlayerQuitEvent((Player) player));
    }

    @Override
    protected void command(Connection player, String line) {
        PlayerCommandPreprocessEvent e = new PlayerCommandPreprocessEvent((Player) player, line.startsWith("/") ? line : "/" + line);
        fire(e);
        if (!e.isCancelled()) dispatch((Player) player, e.getMessage().substring(1), false);
    }

    @Override
    protected void console(String line, boolean tab) {
        dispatch(console, line, tab);
    }

    /** Runs a declared command if the sender has its permission, or with tab prints its completions. */
    private void dispatch(CommandSender sender, String line, boolean tab) {
        String[] w = line.split(" ", -1);
        String label = w[0].toLowerCase(Locale.ROOT);
        PluginCommand c = commands.get(label);
        // A missing permission gets the same Unknown command. as an undeclared command; Bukkit
        // answers a denied command with a no-permission message instead.
        if (c == null || c.getPermission() != null && !sender.hasPermission(c.getPermission())) {
            sender.sendMessage("Unknown command.");
        } else if (tab) {
            // Only a set completer is used; Bukkit falls back to an executor that is a
            // TabCompleter, then to online player names.
            System.out.println(String.join(", ", c.getTabCompleter().onTabComplete(sender, c, label, arguments(w, true))));
        } else {
            // The boolean from onCommand is ignored; Bukkit sends the command's usage text when it
            // is false.
            c.getExecutor().onCommand(sender, c, label, arguments(w, false));
        }
    }

    @Override
    public boolean getOnlineMode() {
        return onlineMode;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        listen(listener, EventHandler.class, EventHandler::priority);
    }

    @Override
    public BukkitTask runTask(Plugin owner, Runnable task) {
        main.execute(task);
        return new BukkitTask() {
        };
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin owner, Runnable task, long delay, long period) {
        async.scheduleAtFixedRate(task, delay * 50, period * 50, TimeUnit.MILLISECONDS);
        return new BukkitTask() {
        };
    }

    private final class Online extends Connection implements Player {
        Online(String name, InetSocketAddress address) {
            super(name, address);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public InetSocketAddress getAddress() {
            return address;
        }

        @Override
        public boolean isOnline() {
            return online();
        }

        @Override
        public void sendMessage(String message) {
            receive(plain(message));
        }

        @Override
        public void kickPlayer(String message) {
            // Kicks from any thread and fires no PlayerKickEvent before the quit event; Paper
            // rejects kicks off the main thread and fires the kick event first.
            leave(" kicked: " + plain(message));
        }
    }
}
