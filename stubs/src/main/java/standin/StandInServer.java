// Stand-in server part: a small in-memory Paper server that runs MyLands without Minecraft.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.gamingmesh.jobs.Jobs;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.StandInPluginLoader;
import org.yaml.snakeyaml.Yaml;

import su.nightexpress.excellentjobs.api.JobsAPI;

/**
 * One server thread runs console lines and scheduled tasks; plug-ins live in plugins/ under the
 * server folder. {@link #execute(String)} runs one console line and answers what it printed.
 */
public class StandInServer implements Server {
    private static final Logger LOG = Logger.getLogger("Server");

    private final File folder;
    private final PrintStream out;
    private final StringBuilder transcript = new StringBuilder();
    private final StandInWorld world = new StandInWorld("world");
    private final StandInScheduler scheduler = new StandInScheduler();
    private final StandInServicesManager services = new StandInServicesManager();
    private final StandInPluginManager pluginManager = new StandInPluginManager(services);
    private final StandInEconomy economy = new StandInEconomy();
    private final Map<UUID, StandInPlayer> players = new ConcurrentHashMap<>();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final Map<String, String> permissionDefaults = new ConcurrentHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final LinkedBlockingQueue<Runnable> work = new LinkedBlockingQueue<>();
    private final Thread thread = new Thread(this::loop, "Server thread");
    private volatile boolean running;
    private volatile long lastOutput;

    /** @param out where output is also printed as it comes, or null */
    public StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
    }

    public static String strip(String text) {
        return text == null ? null : text.replaceAll("§.", "");
    }

    void print(String line) {
        synchronized (transcript) {
            transcript.append(line).append('\n');
            lastOutput = System.currentTimeMillis();
        }
        if (out != null) {
            out.println(line);
        }
    }

    /** Loads the plug-in whose plugin.yml the class loader holds. */
    public JavaPlugin loadPlugin(ClassLoader loader) throws IOException, ReflectiveOperationException {
        byte[] yml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IOException("No plugin.yml");
            }
            yml = in.readAllBytes();
        }
        PluginDescriptionFile description = new PluginDescriptionFile(new java.io.ByteArrayInputStream(yml));
        JavaPlugin plugin = StandInPluginLoader.create(this, description, new File(folder, "plugins"), loader);
        description.getCommands().forEach((name, settings) -> {
            // Each command is kept only under its own name and aliases, in lower case, while
            // Bukkit also registers it under a plug-in name prefix, as in plugin:command.
            PluginCommand command = new PluginCommand(name, plugin) { };
            commands.put(name.toLowerCase(), command);
            Object aliases = settings == null ? null : settings.get("aliases");
            List<?> aliasList = aliases instanceof List<?> list ? list : aliases == null ? List.of() : List.of(aliases);
            aliasList.forEach(alias -> commands.put(String.valueOf(alias).toLowerCase(), command));
        });
        Object permissions = ((Map<?, ?>) new Yaml().load(new String(yml, StandardCharsets.UTF_8))).get("permissions");
        if (permissions instanceof Map<?, ?> map) {
            map.forEach((name, settings) -> {
                // Only each permission's own default is read, while Bukkit also honours children
                // lists and a plug-in wide default-permission.
                Object def = settings instanceof Map<?, ?> s ? s.get("default") : null;
                permissionDefaults.put(String.valueOf(name), def == null ? "op" : String.valueOf(def).toLowerCase());
            });
        }
        pluginManager.add(plugin);
        plugins.add(plugin);
        return plugin;
    }

    /** Starts the server thread and enables the plug-ins, then waits until their commands answer. */
    public void start() throws IOException {
        Bukkit.setServer(this);
        // No network here: bStats is switched off by its own settings file, as a server owner would.
        File bStats = new File(folder, "plugins/bStats/config.yml");
        if (!bStats.exists()) {
            bStats.getParentFile().mkdirs();
            Files.writeString(bStats.toPath(), "enabled: false\n");
        }
        services.register(Economy.class, economy, null, ServicePriority.Normal);
        running = true;
        thread.start();
        onServer(() -> {
            plugins.forEach(pluginManager::enablePlugin);
            return null;
        });
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline && commands.values().stream()
                .anyMatch(c -> c.getExecutor() == null && c.getPlugin().isEnabled())) {
            sleep(20);
        }
        settle();
    }

    /** Disables the plug-ins and ends the server thread. */
    public void stop() {
        onServer(() -> {
            plugins.forEach(pluginManager::disablePlugin);
            return null;
        });
        running = false;
        try {
            thread.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void loop() {
        long nextTick = System.nanoTime();
        while (running) {
            try {
                long wait = nextTick - System.nanoTime();
                Runnable job = wait > 0 ? work.poll(wait, TimeUnit.NANOSECONDS) : null;
                if (job != null) {
                    job.run();
                    continue;
                }
                scheduler.tick();
                nextTick += TimeUnit.MILLISECONDS.toNanos(50);
            } catch (InterruptedException e) {
                return;
            } catch (RuntimeException e) {
                LOG.log(Level.SEVERE, "Error on the server thread", e);
            }
        }
    }

    private <T> T onServer(Callable<T> call) {
        FutureTask<T> task = new FutureTask<>(call);
        if (Thread.currentThread() == thread || !thread.isAlive()) {
            task.run();
        } else {
            work.add(task);
        }
        try {
            return task.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    /** Waits until asynchronous work has died down: no new output for 200 ms (5 s at most). */
    public void settle() {
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < 5000) {
            sleep(50);
            long now = System.currentTimeMillis();
            if (ForkJoinPool.commonPool().isQuiescent() && now - lastOutput >= 200 && now - start >= 200) {
                return;
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Everything printed so far. */
    public String transcript() {
        synchronized (transcript) {
            return transcript.toString();
        }
    }

    /** Runs one console line on the server thread, lets it settle and answers what was printed. */
    public String execute(String line) {
        int mark;
        synchronized (transcript) {
            mark = transcript.length();
        }
        String[] words = line.trim().split("\\s+");
        if (words.length == 2 && words[0].equals("sleep")) {
            sleep(Long.parseLong(words[1]));
        } else {
            onServer(() -> {
                run(line.stripLeading(), words);
                return null;
            });
            settle();
        }
        synchronized (transcript) {
            return transcript.substring(mark);
        }
    }

    private void run(String line, String[] words) {
        try {
            switch (words[0]) {
                case "join" -> join(words[1]);
                case "op" -> player(words[1]).setOp(true);
                case "money" -> {
                    StandInPlayer player = player(words[1]);
                    if (words.length > 2) {
                        economy.setBalance(player, Double.parseDouble(words[2]));
                    }
                    print(player.getName() + " has " + economy.getBalance(player));
                }
                case "job" -> {
                    StandInPlayer player = player(words[1]);
                    int level = Integer.parseInt(words[3]);
                    Jobs.getPlayerManager().getJobsPlayer(player).setLevel(Jobs.getOrCreateJob(words[2]), level);
                    JobsAPI.getUserData(player).setLevel(JobsAPI.PLUGIN().getJobManager().getOrCreateJob(words[2]), level);
                    print(player.getName() + " is " + words[2] + " level " + level);
                }
                default -> runPlayerLine(player(words[0]), line.substring(words[0].length()).stripLeading(), words);
            }
        } catch (RuntimeException e) {
            print("Cannot run '" + line + "': " + e);
        }
    }

    private void runPlayerLine(StandInPlayer player, String rest, String[] words) {
        if (rest.startsWith("/")) {
            player.performCommand(rest.substring(1).trim());
            return;
        }
        switch (words[1]) {
            case "chat" -> {
                String text = rest.substring(4).trim();
                // The event is flagged asynchronous but fires on the server thread, while a real
                // server fires a player's chat off the main thread.
                AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, player, text, new HashSet<>(players.values()));
                pluginManager.callEvent(event);
                if (!event.isCancelled()) {
                    // The message goes to every player in this fixed form, ignoring the event's
                    // format, message and recipients, which a real server applies.
                    players.values().forEach(p -> p.sendMessage("<" + player.getName() + "> " + text));
                }
            }
            case "tp" -> {
                player.teleport(new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                        Double.parseDouble(words[4])));
                print(player.getName() + " is at " + words[2] + " " + words[3] + " " + words[4]);
            }
            case "break", "place", "use" -> blockAction(player, words);
            case "screen" -> printScreen(player);
            case "click" -> {
                InventoryView view = player.getOpenInventory();
                if (view == null) {
                    print(player.getName() + " has no inventory open");
                    return;
                }
                ClickType click = words.length < 4 ? ClickType.LEFT : switch (words[3]) {
                    case "right" -> ClickType.RIGHT;
                    case "shift" -> ClickType.SHIFT_LEFT;
                    default -> ClickType.LEFT;
                };
                // Slot type and action stay fixed whatever the slot and click, while a real server
                // derives them. Items never move afterwards, cancelled or not.
                pluginManager.callEvent(new InventoryClickEvent(view, InventoryType.SlotType.CONTAINER,
                        Integer.parseInt(words[2]), click, InventoryAction.PICKUP_ALL));
            }
            case "tab" -> {
                String[] parts = rest.substring(3).stripLeading().split(" ", -1);
                PluginCommand command = commands.get(parts[0].toLowerCase());
                if (command == null) {
                    print("No such command: " + parts[0]);
                    return;
                }
                String last = parts[parts.length - 1].toLowerCase();
                List<String> offered = command.tabComplete(player, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
                print("completions: " + String.join(", ", offered.stream().filter(s -> s.toLowerCase().startsWith(last)).toList()));
            }
            default -> print("Unknown console line: " + String.join(" ", words));
        }
    }

    private void blockAction(StandInPlayer player, String[] words) {
        Block block = world.getBlockAt(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
        Event event;
        Material placed = null;
        if (words[1].equals("break")) {
            event = new BlockBreakEvent(block, player);
        } else if (words[1].equals("place")) {
            placed = Material.valueOf(words[5].toUpperCase(Locale.ROOT));
            Block against = world.getBlockAt(block.getLocation().getBlockX(), block.getLocation().getBlockY() - 1,
                    block.getLocation().getBlockZ());
            // The replaced block state is null, though a real server always supplies one. The
            // block below stands in as the block placed against.
            event = new BlockPlaceEvent(block, null, against, new ItemStack(placed), player, true);
        } else {
            // The item is null, so plug-ins see an empty hand whatever the player holds.
            event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, null, block, BlockFace.UP);
        }
        pluginManager.callEvent(event);
        boolean cancelled = ((Cancellable) event).isCancelled();
        if (!cancelled && words[1].equals("break")) {
            block.setType(Material.AIR);
        } else if (!cancelled && placed != null) {
            block.setType(placed);
        }
        print(String.join(" ", words) + ": " + (cancelled ? "cancelled" : "allowed") + " (" + block.getType() + ")");
    }

    private void printScreen(StandInPlayer player) {
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            print(player.getName() + " has no inventory open");
            return;
        }
        Inventory inventory = view.getTopInventory();
        print("== " + strip(view.getTitle()) + " (" + inventory.getSize() + " slots) ==");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null && item.getType() != Material.AIR) {
                ItemMeta meta = item.getItemMeta();
                StringBuilder row = new StringBuilder("slot " + slot + ": " + item.getType());
                row.append(" \"").append(strip(meta.getDisplayName())).append('"');
                if (meta.getLore() != null) {
                    meta.getLore().forEach(lore -> row.append(" | ").append(strip(lore)));
                }
                print(row.toString());
            }
        }
    }

    /** A player joins with an offline-mode UUID; joining again finds the same player. */
    public StandInPlayer join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return players.computeIfAbsent(id, key -> {
            print(name + " joined the game");
            return new StandInPlayer(this, name, id, new Location(world, 0.5, 65, 0.5));
        });
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = (StandInPlayer) getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException("No player " + name + " (join first)");
        }
        return player;
    }

    String getPermissionDefault(String permission) {
        return permissionDefaults.getOrDefault(permission, "op");
    }

    /**
     * There are no built-in commands, so any line no plug-in declared gets the unknown-command
     * answer, while a real server also knows its own commands.
     */
    boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException e) {
            LOG.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "'", e);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
    }

    public StandInEconomy getEconomy() {
        return economy;
    }

    public StandInWorld getWorld() {
        return world;
    }

    @Override
    public String getName() {
        // This is a fixed name, while a real server reports its own implementation.
        return "StandIn";
    }

    @Override
    public String getVersion() {
        return "StandIn (MC: 1.21)";
    }

    @Override
    public boolean getOnlineMode() {
        // This is always offline mode, while a real server reads online-mode from
        // server.properties.
        return false;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    /** The player of that name, else the online player whose name starts with it most closely. */
    @Override
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        return exact != null ? exact : players.values().stream()
                .filter(p -> p.getName().toLowerCase(Locale.ROOT).startsWith(name.toLowerCase(Locale.ROOT)))
                .min(Comparator.comparingInt(p -> p.getName().length())).orElse(null);
    }

    @Override
    public Player getPlayerExact(String name) {
        return players.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public Player getPlayer(UUID id) {
        return players.get(id);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player known = players.get(id);
        // An unknown id gives a player with a null name, while a real server looks the name up
        // among players it has seen.
        return known != null ? known : new OfflinePlayer() {
            @Override
            public String getName() {
                return null;
            }

            @Override
            public UUID getUniqueId() {
                return id;
            }

            @Override
            public boolean isOnline() {
                return false;
            }
        };
    }

    @Override
    public World getWorld(String name) {
        // World names match case-sensitively, while CraftBukkit looks worlds up ignoring case.
        return world.getName().equals(name) ? world : null;
    }

    @Override
    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public StandInServicesManager getServicesManager() {
        return services;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new StandInInventory(owner, size, title);
    }
}
