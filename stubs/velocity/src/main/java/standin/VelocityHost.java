// Stand-in Velocity proxy (the real one is not served here): it loads one plug-in from its jar as the
// proxy does and drives it from typed lines. See README.md for the lines it reads.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.velocitypowered.api.command.Command;
import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.command.CommandExecuteEvent;
import com.velocitypowered.api.event.connection.DisconnectEvent;
import com.velocitypowered.api.event.connection.PostLoginEvent;
import com.velocitypowered.api.event.connection.PreLoginEvent;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.config.ProxyConfig;
import com.velocitypowered.api.scheduler.ScheduledTask;
import com.velocitypowered.api.scheduler.Scheduler;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class VelocityHost extends LineHost implements ProxyServer, CommandManager, Scheduler {
    static {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
    }

    private final boolean onlineMode = onlineMode();
    private final Map<String, Command> commands = new HashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final CommandSource console = new CommandSource() {
        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public void sendMessage(Component message) {
            System.out.println(plain(message));
        }
    };

    /** Takes the plug-in jar; the working directory is the proxy's folder. */
    public static void main(String[] args) throws Exception {
        run(Path.of(args[0]).toUri().toURL(), new InputStreamReader(System.in, StandardCharsets.UTF_8));
    }

    /** Loads the plug-in from a jar or class folder, reads lines until "stop" or their end, then shuts down. */
    public static void run(URL source, Reader lines) throws Exception {
        VelocityHost host = new VelocityHost();
        try {
            host.load(source);
            host.read(lines);
            host.fire(new ProxyShutdownEvent());
        } finally {
            host.timer.shutdownNow();
        }
    }

    /** online-mode in velocity.toml, true when absent. */
    private static boolean onlineMode() {
        Path toml = Path.of("velocity.toml");
        try {
            for (String l : Files.isRegularFile(toml) ? Files.readAllLines(toml) : List.<String>of()) {
                String[] kv = l.split("=", 2);
                if (kv.length == 2 && kv[0].strip().equals("online-mode")) return !kv[1].strip().startsWith("false");
            }
        } catch (IOException e) {
            System.out.println("velocity.toml: " + e);
        }
        return true;
    }

    private static String plain(Component c) {
        return PlainTextComponentSerializer.plainText().serialize(c);
    }

    /** The main class from velocity-plugin.json, built by Guice, then ProxyInitializeEvent. */
    private void load(URL source) throws IOException, ClassNotFoundException {
        URLClassLoader loader = new URLClassLoader(new URL[] {source}, VelocityHost.class.getClassLoader());
        JsonObject desc;
        try (Reader r = new InputStreamReader(loader.findResource("velocity-plugin.json").openStream(), StandardCharsets.UTF_8)) {
            desc = JsonParser.parseReader(r).getAsJsonObject();
        }
        String id = desc.get("id").getAsString();
        Logger log = LoggerFactory.getLogger(id);
        Object plugin = Guice.createInjector(new AbstractModule() {
            @Override
            protected void configure() {
                bind(ProxyServer.class).toInstance(VelocityHost.this);
                bind(Logger.class).toInstance(log);
                bind(Path.class).annotatedWith(DataDirectory.class).toInstance(Path.of("plugins", id));
            }
        }).getInstance(loader.loadClass(desc.get("main").getAsString()));
        listen(plugin, Subscribe.class, Subscribe::order);
        fire(new ProxyInitializeEvent());
    }

    @Override
    protected String preLogin(String name, InetSocketAddress address) {
        PreLoginEvent e = new PreLoginEvent(() -> address, name);
        fire(e);
        return e.getResult().getReasonComponent().map(VelocityHost::plain).orElse(null);
    }

    @Override
    protected Connection player(String name, InetSocketAddress address) {
        return new Connected(name, address);
    }

    @Override
    protected void joined(Connection player) {
        fire(new PostLoginEvent((Player) player));
    }

    @Override
    protected void quit(Connection player) {
        fire(new DisconnectEvent((Player) player));
    }

    @Override
    protected void command(Connection player, String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        CommandExecuteEvent e = new CommandExecuteEvent((Player) player, command);
        fire(e);
        if (e.getResult().isAllowed()) dispatch((Player) player, command, false);
    }

    @Override
    protected void console(String line, boolean tab) {
        dispatch(console, line, tab);
    }

    /** Runs a registered command if the source has its permission, or with tab prints its suggestions. */
    private void dispatch(CommandSource source, String line, boolean tab) {
        String[] w = line.split(" ", -1);
        Invocation inv = new Invocation(source, arguments(w, tab));
        // Only SimpleCommand registrations run here; Velocity also dispatches RawCommand and
        // BrigadierCommand, which in this stub fall through to "Unknown command."
        if (!(commands.get(w[0].toLowerCase(Locale.ROOT)) instanceof SimpleCommand c) || !c.hasPermission(inv)) {
            source.sendMessage(Component.text("Unknown command."));
        } else if (tab) {
            System.out.println(String.join(", ", c.suggest(inv)));
        } else {
            c.execute(inv);
        }
    }

    private record Invocation(CommandSource source, String[] arguments) implements SimpleCommand.Invocation {
    }

    @Override
    public ProxyConfig getConfiguration() {
        return () -> onlineMode;
    }

    @Override
    public CommandManager getCommandManager() {
        return this;
    }

    @Override
    public Scheduler getScheduler() {
        return this;
    }

    @Override
    public void register(String alias, Command command, String... otherAliases) {
        commands.put(alias.toLowerCase(Locale.ROOT), command);
        for (String a : otherAliases) commands.put(a.toLowerCase(Locale.ROOT), command);
    }

    /** Real time: the delay, then every repeat when one is set. */
    @Override
    public TaskBuilder buildTask(Object owner, Runnable task) {
        return new TaskBuilder() {
            private long delay;
            private long repeat;

            @Override
            public TaskBuilder delay(long time, TimeUnit unit) {
                delay = unit.toMillis(time);
                return this;
            }

            @Override
            public TaskBuilder repeat(long time, TimeUnit unit) {
                repeat = unit.toMillis(time);
                return this;
            }

            @Override
            public ScheduledTask schedule() {
                // The returned task cannot be cancelled, so a repeating task runs until run shuts
                // the timer down; Velocity lets the plug-in cancel it.
                if (repeat > 0) timer.scheduleAtFixedRate(task, delay, repeat, TimeUnit.MILLISECONDS);
                else timer.schedule(task, delay, TimeUnit.MILLISECONDS);
                return new ScheduledTask() {
                };
            }
        };
    }

    private final class Connected extends Connection implements Player {
        Connected(String name, InetSocketAddress address) {
            super(name, address);
        }

        @Override
        public String getUsername() {
            return name;
        }

        @Override
        public InetSocketAddress getRemoteAddress() {
            return address;
        }

        @Override
        public void sendMessage(Component message) {
            receive(plain(message));
        }

        @Override
        public void disconnect(Component reason) {
            leave(" kicked: " + plain(reason));
        }
    }
}
