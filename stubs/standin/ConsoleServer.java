// Stand-in Minecraft server (not Bukkit code): loads the plug-in named by plugin.yml as a real server does and
// turns typed lines into players' actions, printing what the players get. The verbs are listed in the README.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

@SuppressWarnings("unchecked")
public class ConsoleServer implements Server, PluginManager, BukkitScheduler {
    final PrintStream out;
    private final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) { out.println("[console] " + ChatColor.stripColor(message)); }
        // On a real server the console, though it is op, is refused a permission whose plugin.yml
        // default is false. This console grants every permission.
        @Override public boolean hasPermission(String name) { return true; }
        @Override public String getName() { return "CONSOLE"; }
    };
    private JavaPlugin plugin;
    private int lastTaskId;

    private record Registration(Listener listener, Method method, EventHandler info) {}

    ConsoleServer(PrintStream out) {
        this.out = out;
        worlds.put("world", new StandInWorld("world", out));
        worlds.put("world_nether", new StandInWorld("world_nether", out));
    }

    /** The server folder is the first argument, else the property server.dir, else run/. */
    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 0 ? args[0] : System.getProperty("server.dir", "run"));
        run(folder, new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)).lines().iterator(), System.out);
    }

    /** Enables the plug-in, performs each line and a tick, and disables it at "stop" or the end. */
    public static void run(File folder, Iterator<String> lines, PrintStream out) throws Exception {
        ConsoleServer server = new ConsoleServer(out);
        Bukkit.setServer(server);
        server.enable(folder);
        while (lines.hasNext()) {
            String line = lines.next();
            if (line.equals("stop")) break;
            if (line.isBlank() || line.startsWith("#")) continue;
            out.println("> " + line);
            try {
                server.perform(line);
            } catch (RuntimeException e) {
                out.println("error: " + e);
            }
            server.tick();
        }
        server.plugin.onDisable();
    }

    private void enable(File folder) throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((label, info) ->
                commands.put(label, new PluginCommand(label, info == null ? null : (String) info.get("usage"))));
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of())).forEach((permission, info) ->
                permissionDefaults.put(permission, String.valueOf(info.get("default"))));
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + record.getLevel() + "] [" + name + "] " + record.getMessage()
                        + (record.getThrown() == null ? "" : ": " + record.getThrown()));
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name), commands, logger);
        out.println("Enabling " + name + " v" + description.get("version"));
        plugin.onEnable();
        tick();
    }

    private void tick() {
        for (int n = tasks.size(); n > 0; n--) {
            tasks.poll().run();
        }
    }

    private void perform(String line) {
        String[] words = line.trim().split(" +");
        switch (words[0]) {
            case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
            case "quit" -> {
                StandInPlayer player = player(words[1]);
                callEvent(new PlayerQuitEvent(player));
                player.online = false;
                player.openInventory = null;
            }
            case "tab" -> {
                String[] typed = line.split(" ", -1);
                out.println("tab: " + command(typed[2]).tabComplete(sender(typed[1]), typed[2].substring(1),
                        Arrays.copyOfRange(typed, 3, typed.length)));
            }
            case "set" -> worlds.get(words[1]).setType(number(words[2]), number(words[3]), number(words[4]), Material.valueOf(words[5]));
            case "left", "right" -> {
                StandInPlayer player = player(words[1]);
                Action action = words[0].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK;
                callEvent(new PlayerInteractEvent(player, action, blockAt(player, words)));
            }
            case "move" -> move(player(words[1]), words);
            case "break" -> {
                StandInPlayer player = player(words[1]);
                StandInWorld.StandInBlock block = (StandInWorld.StandInBlock) blockAt(player, words);
                BlockBreakEvent event = new BlockBreakEvent(block, player);
                callEvent(event);
                if (!event.isCancelled()) block.world().setType(block.x(), block.y(), block.z(), Material.AIR);
            }
            case "click" -> {
                StandInPlayer player = player(words[1]);
                if (player.openInventory == null) throw new IllegalStateException(player.getName() + " has no inventory open");
                InventoryClickEvent event = new InventoryClickEvent(player, player.openInventory, number(words[2]));
                callEvent(event);
                out.println(player.getName() + " clicked slot " + words[2] + (event.isCancelled() ? ": cancelled" : ": allowed"));
            }
            case "load", "unload" -> {
                StandInWorld world = worlds.get(words[1]);
                Chunk chunk = world.getChunkAt(number(words[2]), number(words[3]));
                if (words[0].equals("load")) {
                    world.setLoaded(chunk, true);
                    callEvent(new ChunkLoadEvent(chunk));
                } else {
                    callEvent(new ChunkUnloadEvent(chunk));
                    world.setLoaded(chunk, false);
                }
            }
            case "entities" -> worlds.values().forEach(world -> world.entities.forEach(out::println));
            default -> command(words[1]).execute(sender(words[0]), words[1].substring(1), Arrays.copyOfRange(words, 2, words.length));
        }
    }

    private void join(String name, boolean op) {
        StandInPlayer player = players.computeIfAbsent(name, n -> new StandInPlayer(this, n, new Location(worlds.get("world"), 0.5, 64, 0.5)));
        player.op = op;
        player.online = true;
        out.println(name + " joined");
    }

    /** The player stands at the target while the event runs, as on a real server; a cancelled move puts it back. */
    private void move(StandInPlayer player, String[] words) {
        Location from = player.getLocation();
        World world = words.length > 5 ? worlds.get(words[5]) : from.getWorld();
        Location to = new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]),
                from.getYaw(), from.getPitch());
        player.location = to.clone();
        PlayerMoveEvent event = new PlayerMoveEvent(player, from, to);
        callEvent(event);
        if (event.isCancelled()) player.location = from;
    }

    private Block blockAt(StandInPlayer player, String[] words) {
        return ((StandInWorld) player.getLocation().getWorld()).getBlockAt(number(words[2]), number(words[3]), number(words[4]));
    }

    private static int number(String word) {
        return Integer.parseInt(word);
    }

    private PluginCommand command(String typed) {
        PluginCommand command = commands.get(typed.substring(1));
        if (command == null) throw new IllegalArgumentException("Unknown command " + typed);
        return command;
    }

    private CommandSender sender(String name) {
        if (name.equals("console")) return console;
        StandInPlayer player = player(name);
        if (!player.online) throw new IllegalStateException(name + " is not online");
        return player;
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = players.get(name);
        if (player == null) throw new IllegalArgumentException("No player " + name + " has joined");
        return player;
    }

    /** Permissions default as plugin.yml declares them: true, false, op, not op; undeclared ones are for ops. */
    boolean hasPermission(String permission, boolean op) {
        // Bukkit also accepts spellings such as yes, notop or !op. Here every value other than
        // true, false and not op counts as op.
        return switch (permissionDefaults.getOrDefault(permission, "op")) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    @Override public PluginManager getPluginManager() { return this; }
    @Override public BukkitScheduler getScheduler() { return this; }
    @Override public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }
    @Override public World getWorld(String name) { return worlds.get(name); }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(player -> player.online).toList();
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        return players.containsKey(name) ? players.get(name) : new StandInPlayer(this, name, null);
    }

    @Override
    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new StandInInventory(owner, size, title);
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        // Bukkit also registers the class's own non-public handler methods. getMethods finds only
        // public ones, so a non-public @EventHandler is never called here.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info != null) registrations.add(new Registration(listener, method, info));
        }
        registrations.sort(Comparator.comparing(registration -> registration.info().priority()));
    }

    @Override
    public void callEvent(Event event) {
        for (Registration registration : List.copyOf(registrations)) {
            if (!registration.method().getParameterTypes()[0].isInstance(event)) continue;
            if (registration.info().ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled()) continue;
            try {
                registration.method().invoke(registration.listener(), event);
            } catch (InvocationTargetException e) {
                out.println("[SEVERE] Could not pass " + event.getClass().getSimpleName() + " to " + plugin.getName() + ": " + e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public BukkitTask runTask(Plugin owner, Runnable task) {
        // Bukkit runs the task on the next server tick. Here it waits in the queue until tick
        // runs, which happens after the current console line or after onEnable.
        tasks.add(task);
        int id = ++lastTaskId;
        return () -> id;
    }
}
