// Stand-in for the Paper server, not the real one: it loads one plugin, keeps the players, fires
// the events that console lines describe and runs the commands typed there.
package standin.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import com.destroystokyo.paper.event.player.PlayerJumpEvent;
import org.yaml.snakeyaml.Yaml;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class StandInServer implements Server {
    private final File folder;
    private final Path knownPlayersFile;
    private final StandInScheduler scheduler = new StandInScheduler();
    private final StandInPluginManager pluginManager = new StandInPluginManager(scheduler);
    private final World world = new NamedWorld("world");
    private final Map<String, StandInPlayer> online = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * Every name that has joined, by its lower-cased form.
     */
    private final Map<String, String> knownPlayers = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Map<String, Object> permissionDefaults = new LinkedHashMap<>();
    private final StandInSender console = new StandInSender("CONSOLE") {
        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };
    private JavaPlugin plugin;

    /**
     * A new server folder gets a bStats config that turns bStats off, so that nothing is sent
     * off this machine.
     */
    public StandInServer(File folder) throws IOException {
        this.folder = folder;
        this.knownPlayersFile = folder.toPath().resolve("known-players.txt");
        Path bStatsConfig = folder.toPath().resolve("plugins/bStats/config.yml");
        if (!Files.exists(bStatsConfig)) {
            Files.createDirectories(bStatsConfig.getParent());
            Files.writeString(bStatsConfig, "enabled: false\n");
        }
        if (Files.exists(knownPlayersFile)) {
            Files.readAllLines(knownPlayersFile).forEach(name -> knownPlayers.put(key(name), name));
        }
        Bukkit.setServer(this);
    }

    /**
     * Starts the server in the current folder with the plugin jar given, and runs console lines
     * from standard input until "stop" or the end of input.
     */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        StandInServer server = new StandInServer(new File("."));
        URL jar = new File(args[0]).toURI().toURL();
        server.loadPlugin(new URLClassLoader(new URL[] {jar}, StandInServer.class.getClassLoader()));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null && !line.trim().equals("stop")) {
            server.execute(line);
        }
        server.stop();
    }

    /**
     * Reads plugin.yml from the loader, creates the main class with its data folder and declared
     * commands, and enables it.
     */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(ClassLoader loader) throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream stream = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(stream);
        }
        String name = (String) description.get("name");
        ((Map<String, Object>) description.getOrDefault("commands", Map.of()))
                .keySet().forEach(command -> commands.put(command, new PluginCommand(command)));
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of()))
                .forEach((permission, properties) -> permissionDefaults.put(permission, properties.get("default")));
        plugin = Class.forName((String) description.get("main"), true, loader)
                .asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name), commands);
        plugin.setEnabled(true);
        return plugin;
    }

    /**
     * Disables the plugin, lets the tasks already running finish, and ends the worker threads.
     */
    public void stop() throws InterruptedException {
        pluginManager.disablePlugin(plugin);
        scheduler.shutdown();
    }

    /**
     * Runs one console line. A bad line prints why, and the console goes on.
     */
    public void execute(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            if (words[0].startsWith("/")) {
                dispatch(console, line.trim().substring(1));
            } else if (words[0].equals("join")) {
                join(words[1], words.length > 2 && words[2].equals("op"));
            } else if (words[0].equals("quit")) {
                StandInPlayer player = player(words[1]);
                online.remove(key(player.getName()));
                pluginManager.callEvent(new PlayerQuitEvent(player));
            } else {
                // Only the leading blanks go, so that a tab request may end in a space.
                act(player(words[0]), words, line.stripLeading().substring(words[0].length()).stripLeading());
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException | IOException exception) {
            System.out.println("Bad line \"" + line + "\": " + exception);
        }
    }

    /**
     * Fires the event that one verb describes, or runs the player's command.
     */
    private void act(StandInPlayer player, String[] words, String rest) {
        switch (words[1]) {
            case "move" -> {
                Location from = player.location;
                Location to = new Location(world, from.getX() + Double.parseDouble(words[2]), from.getY(),
                        from.getZ() + Double.parseDouble(words[3]));
                String mode = words.length > 4 ? words[4] : "walk";
                player.sprinting = mode.equals("sprint");
                player.sneaking = mode.equals("sneak");
                pluginManager.callEvent(new PlayerMoveEvent(player, from, to));
                player.location = to;
            }
            case "jump" -> pluginManager.callEvent(new PlayerJumpEvent(player));
            case "break" -> pluginManager.callEvent(new BlockBreakEvent(block(words[2]), player));
            case "place" -> pluginManager.callEvent(new BlockPlaceEvent(block(words[2]), player));
            case "interact" -> {
                // The item is held in the main hand; an empty hand gives an event without an item.
                Material held = material(words[2]);
                player.hold(new ItemStack(held, 1), new ItemStack(Material.AIR, 0));
                ItemStack item = held == Material.AIR ? null : new ItemStack(held, 1);
                Block clicked = words.length > 3 ? block(words[3]) : null;
                pluginManager.callEvent(new PlayerInteractEvent(player, item, clicked, EquipmentSlot.HAND));
                if (clicked != null) {
                    // A click on a block fires again for the off hand, which holds nothing here.
                    pluginManager.callEvent(new PlayerInteractEvent(player, null, clicked, EquipmentSlot.OFF_HAND));
                }
            }
            case "craft" -> {
                ItemStack result = stack(words[2], words[3]);
                boolean shift = words.length > 4 && words[4].equals("shift");
                // The line gives the ingredients' stack sizes alone, so they take the result's
                // material; a size of 0 is an empty slot.
                ItemStack[] matrix = new ItemStack[Math.max(0, words.length - 5)];
                for (int index = 0; index < matrix.length; index++) {
                    int size = Integer.parseInt(words[index + 5]);
                    matrix[index] = size == 0 ? null : new ItemStack(result.getType(), size);
                }
                pluginManager.callEvent(new CraftItemEvent(player, result, () -> result, () -> matrix, shift));
            }
            case "drop" -> pluginManager.callEvent(new PlayerDropItemEvent(player, new DroppedItem(stack(words[2], words[3]))));
            case "pickup" -> pluginManager.callEvent(new EntityPickupItemEvent(player, new DroppedItem(stack(words[2], words[3]))));
            case "kill" -> pluginManager.callEvent(new EntityDeathEvent(new Mob(entityType(words[2]), player)));
            case "die" -> {
                player.killer = words.length > 2 ? player(words[2]) : null;
                pluginManager.callEvent(new PlayerDeathEvent(player));
            }
            case "tab" -> System.out.println("[" + player.getName() + "] completions: "
                    + tabComplete(player, rest.substring("tab".length()).stripLeading().substring(1)));
            default -> {
                if (!words[1].startsWith("/")) {
                    throw new IllegalArgumentException("unknown verb " + words[1]);
                }
                dispatch(player, rest.substring(1));
            }
        }
    }

    /**
     * A name joins with the offline-mode UUID derived from it, and is remembered in the server
     * folder as one that has played.
     */
    public StandInPlayer join(String name, boolean op) throws IOException {
        if (online.containsKey(key(name))) {
            throw new IllegalArgumentException(name + " is online already");
        }
        StandInPlayer player = new StandInPlayer(this, name, offlineUuid(name), op, new Location(world, 0, 64, 0));
        online.put(key(name), player);
        if (knownPlayers.putIfAbsent(key(name), name) == null) {
            Files.writeString(knownPlayersFile, name + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /**
     * Runs "command args" as the sender types it after the slash.
     */
    private void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split("\\s+");
        PluginCommand command = command(parts[0]);
        command.getExecutor().onCommand(sender, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /**
     * A line that ends in a space asks to complete a new, empty argument.
     */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        PluginCommand command = command(parts[0]);
        if (command.getTabCompleter() == null) {
            return List.of();
        }
        return command.getTabCompleter().onTabComplete(sender, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    private PluginCommand command(String label) {
        PluginCommand command = commands.get(label.toLowerCase(Locale.ENGLISH));
        if (command == null || command.getExecutor() == null || !plugin.isEnabled()) {
            throw new IllegalArgumentException("unknown command /" + label);
        }
        return command;
    }

    public StandInSender console() {
        return console;
    }

    public StandInPlayer player(String name) {
        StandInPlayer player = online.get(key(name));
        if (player == null) {
            throw new IllegalArgumentException("no player " + name + " is online");
        }
        return player;
    }

    /**
     * Any other player has a permission when plugin.yml's default for it is true.
     */
    boolean grantsByDefault(String permission) {
        return Boolean.TRUE.equals(permissionDefaults.get(permission));
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(online.values());
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Player getPlayerExact(String name) {
        return online.get(key(name));
    }

    /**
     * Plugins may ask from their own threads, so the lookup holds the map's lock.
     */
    @Override
    public Player getPlayer(UUID uuid) {
        synchronized (online) {
            return online.values().stream().filter(player -> player.getUniqueId().equals(uuid)).findFirst().orElse(null);
        }
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        OfflinePlayer cached = getOfflinePlayerIfCached(name);
        return cached != null ? cached : new Known(offlineUuid(name), false, false);
    }

    @Override
    public OfflinePlayer getOfflinePlayerIfCached(String name) {
        String known = knownPlayers.get(key(name));
        return known == null ? null : new Known(offlineUuid(known), true, online.containsKey(key(name)));
    }

    private static String key(String name) {
        return name.toLowerCase(Locale.ENGLISH);
    }

    private static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) {
            throw new IllegalArgumentException("unknown material " + name);
        }
        return material;
    }

    private static Block block(String name) {
        Material material = material(name);
        return () -> material;
    }

    private static ItemStack stack(String material, String amount) {
        return new ItemStack(material(material), Integer.parseInt(amount));
    }

    private static EntityType entityType(String name) {
        try {
            return EntityType.valueOf(name.toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException exception) {
            throw new IllegalArgumentException("unknown entity type " + name);
        }
    }

    /**
     * A player as the server knows them by name; the record's accessors are the getters.
     */
    private record Known(UUID getUniqueId, boolean hasPlayedBefore, boolean isOnline) implements OfflinePlayer {
    }

    /**
     * A world told apart by its name.
     */
    public record NamedWorld(String name) implements World {
    }

    /**
     * A mob that dies, and the player who killed it or null.
     */
    public record Mob(EntityType getType, Player getKiller) implements LivingEntity {
    }

    /**
     * A stack lying in the world, to be dropped or picked up.
     */
    public record DroppedItem(ItemStack getItemStack) implements Item {
        @Override
        public EntityType getType() {
            return EntityType.ITEM;
        }
    }
}
