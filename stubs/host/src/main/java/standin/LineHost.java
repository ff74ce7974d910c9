// Stand-in host base, shared by the stand-in Velocity proxy and Paper server (neither real host is
// served here): it reads the typed lines, keeps the online players and calls the plug-in's annotated
// event handlers by reflection. See README.md for the lines.
package standin;

import java.io.BufferedReader;
import java.io.Reader;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

public abstract class LineHost {
    private final Map<String, Connection> players = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    private record Handler(Object target, Method method, int order) {
    }

    protected interface Step {
        void run() throws Exception;
    }

    /** The pre-login event: the kick text, or null when the player may join. */
    protected abstract String preLogin(String name, InetSocketAddress address);

    /** Creates the player that has just passed pre-login. */
    protected abstract Connection player(String name, InetSocketAddress address);

    /** The join event, after the player is online. */
    protected abstract void joined(Connection player);

    /** The quit event, after the player has left. */
    protected abstract void quit(Connection player);

    /** A player types a command line: the command event first, then the command if still allowed. */
    protected abstract void command(Connection player, String line);

    /** A console command line with every permission, or with tab the command's completions. */
    protected abstract void console(String line, boolean tab);

    /** Runs a step on the host's main thread and waits for it; here, the calling thread. */
    protected void onMain(Step step) throws Exception {
        step.run();
    }

    /** Reads lines until "stop" or their end; a line's error is printed and the next one read. */
    protected final void read(Reader lines) throws Exception {
        BufferedReader in = new BufferedReader(lines);
        for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) {
            if (line.isBlank()) continue;
            String typed = line.stripLeading();
            try {
                onMain(() -> line(typed));
            } catch (ArrayIndexOutOfBoundsException e) {
                System.out.println("usage: join <name> <ip> | quit <name> | cmd <name> <command> | tab <command> | stop | <console command>");
            } catch (Exception e) {
                System.out.println("error: " + e.getMessage());
            }
        }
    }

    private void line(String line) throws Exception {
        String[] w = line.split(" ", 3);
        switch (w[0]) {
            case "join" -> {
                // Every player gets port 25565 here; a real host reports the port the client
                // connected from.
                InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(w[2]), 25565);
                String kick = players.containsKey(w[1]) ? "already online" : preLogin(w[1], address);
                if (kick != null) {
                    System.out.println(w[1] + " kicked: " + kick);
                    return;
                }
                Connection p = player(w[1], address);
                players.put(w[1], p);
                System.out.println(w[1] + " joined");
                joined(p);
            }
            case "quit" -> online(w[1]).leave(" left");
            case "cmd" -> command(online(w[1]), w[2]);
            case "tab" -> console(line.substring(4), true);
            default -> console(line, false);
        }
    }

    private Connection online(String name) {
        Connection p = players.get(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    /** A command line's arguments after its label, split at spaces; for tab an empty last one stays. */
    protected static String[] arguments(String[] words, boolean tab) {
        return Arrays.stream(words).skip(1).filter(a -> tab || !a.isEmpty()).toArray(String[]::new);
    }

    /** Registers the target's methods that carry this annotation, ordered by the enum it gives. */
    protected final <A extends Annotation> void listen(Object target, Class<A> type, Function<A, Enum<?>> order) {
        for (Method m : target.getClass().getMethods()) {
            if (m.isAnnotationPresent(type)) handlers.add(new Handler(target, m, order.apply(m.getAnnotation(type)).ordinal()));
        }
        handlers.sort(Comparator.comparingInt(Handler::order));
    }

    /** Calls the handlers of this event in their order; a handler's error is printed. */
    protected final void fire(Object event) {
        for (Handler h : handlers) {
            if (!h.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                h.method().invoke(h.target(), event);
            } catch (InvocationTargetException e) {
                System.out.println("error in " + h.method().getName() + ": " + e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** An online player: offline-mode UUID from the name, no permissions; texts printed plain. */
    protected abstract class Connection {
        protected final String name;
        protected final InetSocketAddress address;

        protected Connection(String name, InetSocketAddress address) {
            this.name = name;
            this.address = address;
        }

        public UUID getUniqueId() {
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        public boolean hasPermission(String permission) {
            // Always false here, so no player passes a permission check; a real Paper server
            // grants permissions to operators.
            return false;
        }

        protected final boolean online() {
            return players.get(name) == this;
        }

        protected final void receive(String text) {
            System.out.println("[" + name + "] " + text);
        }

        /** Leaves once: prints how, then the quit event. */
        protected final void leave(String how) {
            if (!players.remove(name, this)) return;
            System.out.println(name + how);
            quit(this);
        }
    }
}
