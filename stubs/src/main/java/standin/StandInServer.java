// Stand-in for the server that loads a Paper plug-in: the host's part, no more (see README.md).
// It loads plugins/*.jar, ticks 20 times a second on one main thread, fires events by priority
// (chat off the main thread), reads console lines and prints a line for each thing a person on the server would see.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.BanEntry;
import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/** The server is its own scheduler, plug-in manager, name ban list and its one world, "world". */
public class StandInServer implements BukkitScheduler, PluginManager, BanList, World {

    private record Handler(EventPriority priority, Listener listener, Method method) {
    }

    private static final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private long next;
        private volatile boolean cancelled;

        private Task(Runnable runnable, long next, long period) {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    /** Every line printed, for tests. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    /** Commands by label, and by plugin:label. */
    public final Map<String, PluginCommand> commands = new HashMap<>();
    private final File root;
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final Map<String, String> bans = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private boolean stopped;
    /** The thread that made the server, which ticks it. */
    final Thread mainThread = Thread.currentThread();

    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            say("[Console] " + strip(message));
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public String getName() {
            return "Console";
        }
    };

    public StandInServer(File root) {
        this.root = root;
        Bukkit.server = this;
    }

    /** Runs in the current folder: loads plugins/*.jar, then takes one console line a tick from standard input. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) server.load(jar.toURI().toURL());
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (!server.stopped) {
            long start = System.currentTimeMillis();
            try {
                String line = lines.poll();
                if (line != null && !line.isBlank()) server.line(line);
                if (!server.stopped) server.tick();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            Thread.sleep(Math.max(0, 50 - (System.currentTimeMillis() - start)));
        }
        System.exit(0);
    }

    /** Loads a plug-in from a jar or a classes folder that holds its plugin.yml, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(URL url) throws Exception {
        // Unlike Bukkit, onLoad is never called and depend or softdepend entries are not read, so
        // plug-ins enable at once in the order they are loaded.
        URLClassLoader loader = new URLClassLoader(new URL[] {url}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((label, entry) -> {
            PluginCommand command = new PluginCommand(String.valueOf(entry.get("usage")).replace("<command>", label));
            commands.put(label, command);
            commands.put(name.toLowerCase() + ":" + label, command);
        });
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of()))
                .forEach((permission, entry) -> permissionDefaults.put(permission, String.valueOf(entry.get("default"))));
        plugin.setup(name, new File(root, "plugins/" + name));
        plugins.add(plugin);
        say("Enabling " + name);
        plugin.onEnable();
        return plugin;
    }

    /** One console line: join, quit, op, chat, move, hit, console or stop. */
    public void line(String line) {
        String[] words = line.trim().split("\\s+");
        StandInPlayer player = words.length > 1 ? players.get(words[1].toLowerCase()) : null;
        switch (words[0]) {
            case "join" -> join(words[1], words.length > 2 ? words[2] : "127.0.0.1");
            case "op" -> ops.add(words[1].toLowerCase());
            case "console" -> dispatchCommand(console, line.trim().split("\\s+", 2)[1]);
            case "stop" -> stop();
            case "quit", "chat", "move", "hit" -> {
                if (player == null) {
                    say(words[1] + " is not online");
                    return;
                }
                switch (words[0]) {
                    case "quit" -> remove(player);
                    case "chat" -> player.chat(line.trim().split("\\s+", 3)[2]);
                    case "move" -> player.move(new Location(this, Double.parseDouble(words[2]),
                            Double.parseDouble(words[3]), Double.parseDouble(words[4])),
                            words.length > 5 && words[5].equals("air"));
                    default -> hit(player, words[2]);
                }
            }
            default -> say("Unknown line: " + line);
        }
    }

    private void join(String name, String ip) {
        if (players.containsKey(name.toLowerCase())) {
            say(name + " is already online");
            return;
        }
        if (bans.containsKey(name.toLowerCase())) {
            say(name + " could not join: " + bans.get(name.toLowerCase()));
            return;
        }
        StandInPlayer player = new StandInPlayer(this, name, new InetSocketAddress(ip, 25565));
        PlayerLoginEvent login = fire(new PlayerLoginEvent(player, player.getAddress().getAddress()));
        if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
            say(name + " could not join: " + strip(LegacyComponentSerializer.legacySection().serialize(login.kickMessage())));
            return;
        }
        players.put(name.toLowerCase(), player);
        say(name + " joined the game");
        fire(new PlayerJoinEvent(player));
    }

    void remove(StandInPlayer player) {
        players.remove(player.getName().toLowerCase());
        say(player.getName() + " left the game");
        fire(new PlayerQuitEvent(player));
    }

    private void hit(StandInPlayer attacker, String targetName) {
        StandInPlayer target = players.get(targetName.toLowerCase());
        if (target == null) say(targetName + " is not online");
        else if (!fire(new EntityDamageByEntityEvent(attacker, target)).isCancelled()) {
            say(attacker.getName() + " hits " + target.getName());
        }
    }

    public void stop() {
        plugins.forEach(JavaPlugin::onDisable);
        synchronized (this) {
            tasks.clear();
        }
        stopped = true;
        say("Server stopped");
    }

    public void say(String line) {
        System.out.println(line);
        log.add(line);
    }

    static String strip(String text) {
        return text.replaceAll("§.", "");
    }

    /** Permissions by their plugin.yml default: operators have the op and true ones, others the true ones. */
    boolean permits(String playerName, String permission) {
        return switch (permissionDefaults.getOrDefault(permission, "op")) {
            case "true" -> true;
            case "op" -> ops.contains(playerName.toLowerCase());
            default -> false;
        };
    }

    public Player getPlayer(String name) {
        return players.get(name.toLowerCase());
    }

    public Player getPlayer(UUID id) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    /** A command that no plug-in owns, such as minecraft:tp, is the server's own: it says that it runs it. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        // Always returns true here, where Bukkit returns false when no command matches; the
        // command's permission is not checked either, unlike Bukkit.
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            say("The server runs /" + commandLine + " for " + sender.getName());
        } else if (!command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(command.getUsage());
        }
        return true;
    }

    /**
     * Unlike Bukkit, ignoreCancelled is not honoured, so every matching handler runs even on a
     * cancelled event, and an exception from a handler stops the rest and is rethrown, where
     * Bukkit logs it and goes on.
     */
    public <T extends Event> T fire(T event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return event;
    }

    /**
     * The plugin argument is ignored, so handlers stay registered after the plug-in is disabled,
     * unlike Bukkit, which drops a plug-in's handlers when it disables.
     */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null) handlers.add(new Handler(annotation.priority(), listener, method));
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    /** Runs the tasks that are due, on the calling thread, which is the main thread. */
    public void tick() {
        List<Task> due;
        synchronized (this) {
            currentTick++;
            due = tasks.stream().filter(task -> task.next <= currentTick).toList();
        }
        for (Task task : due) {
            if (task.cancelled) continue;
            task.runnable.run();
            if (task.period > 0) task.next += task.period;
            else task.cancelled = true;
        }
        synchronized (this) {
            tasks.removeIf(task -> task.cancelled);
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 0, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, 0);
    }

    /**
     * A period of 0 runs the task once here, whereas Bukkit's scheduler turns a period of 0 into
     * every tick.
     */
    @Override
    public synchronized BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        Task scheduled = new Task(task, currentTick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    /**
     * The thread starts at once and the returned task is not linked to it, so cancel does nothing
     * here, unlike Bukkit, where a task cancelled before it starts never runs.
     */
    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        new Thread(task).start();
        return new Task(task, 0, 0);
    }

    /**
     * The expiry and source are dropped, so every ban here is permanent, and the entry returned
     * holds nothing, unlike Bukkit's ban entries.
     */
    @Override
    public BanEntry addBan(String target, String reason, Date expires, String source) {
        bans.put(target.toLowerCase(), reason);
        say(target + " was banned: " + reason);
        return new BanEntry() {
        };
    }

    @Override
    public String getName() {
        return "world";
    }

    /**
     * Fixed in this stub, where a Bukkit world gives its own spawn point.
     */
    @Override
    public Location getSpawnLocation() {
        return new Location(this, 0.5, 64, 0.5);
    }
}
