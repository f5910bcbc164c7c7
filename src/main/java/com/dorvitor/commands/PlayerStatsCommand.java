/*
 * Handles the playerstats command. With no arguments it shows the sender's own summary, and with a
 * player name it shows that player's summary or, given a second argument, one detail view. Own
 * stats with no arguments need the view.self permission. Naming a different player needs
 * view.other. Snapshots come from StatsService and are rendered as Adventure components. The
 * summary ends with clickable buttons that rerun the command with each canonical detail key.
 * DETAIL_OPTIONS is flattened once into a lookup map and a tab-completion list, which both parsing
 * and completion use.
 */
package com.dorvitor.commands;

import com.dorvitor.config.PluginSettings;
import com.dorvitor.service.StatsService;
import com.dorvitor.stats.PlayerStatisticsSnapshot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.ComponentLike;
import net.kyori.adventure.text.JoinConfiguration;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

public final class PlayerStatsCommand implements CommandExecutor, TabCompleter {
    /**
     * The declaration order sets the order of the selector buttons. Each key is the canonical name
     * that buildDetailComponent switches on, and each alias resolves to its key.
     */
    private static final List<DetailOption> DETAIL_OPTIONS = List.of(
        new DetailOption("movement", "Movement", "Walking, sprinting, and sneaking distances.", List.of()),
        new DetailOption("blocks_broken", "Blocks Broken", "Per-material block destruction counts.", List.of("blocks_destroyed")),
        new DetailOption("blocks_placed", "Blocks Placed", "Per-material block placement counts.", List.of()),
        new DetailOption("interactions", "Interactions", "Items and blocks interacted with most.", List.of()),
        new DetailOption("combat", "Combat", "Deaths, joins, and favorite mob targets.", List.of()),
        new DetailOption("crafting", "Crafting", "Most frequently crafted items.", List.of("crafted")),
        new DetailOption("drops", "Drops", "Items the player drops most often.", List.of("dropped")),
        new DetailOption("pickups", "Pickups", "Items the player collects most often.", List.of("picked_up", "collected")),
        new DetailOption("playtime", "Playtime", "Total recorded playtime for the player.", List.of()),
        new DetailOption("totals", "Totals", "Overall counters such as jumps and block totals.", List.of())
    );
    private static final Map<String, String> DETAIL_KEY_LOOKUP;
    private static final List<String> DETAIL_TABS;

    static {
        // A LinkedHashMap keeps insertion order, so the tab list shows each key followed by its
        // aliases, e.g. blocks_broken, blocks_destroyed, blocks_placed. A repeated alias would
        // overwrite the earlier mapping.
        Map<String, String> mapping = new LinkedHashMap<>();
        for (DetailOption option : DETAIL_OPTIONS) {
            mapping.put(option.key(), option.key());
            for (String alias : option.aliases()) {
                mapping.put(alias, option.key());
            }
        }
        // Map.copyOf does not keep iteration order, which lookups don't need. The ordered tab list
        // is therefore taken from the LinkedHashMap's keys instead.
        DETAIL_KEY_LOOKUP = Map.copyOf(mapping);
        DETAIL_TABS = List.copyOf(mapping.keySet());
    }

    private final StatsService statsService;
    private final PluginSettings settings;

    public PlayerStatsCommand(StatsService statsService, PluginSettings settings) {
        this.statsService = statsService;
        this.settings = settings;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Any first argument takes the target path, and arguments after the second are ignored.
        if (args.length == 0) {
            return handleSelf(sender);
        }
        return handleTarget(sender, args);
    }

    private boolean handleSelf(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Component.text("You must be a player to view your own statistics.")
                .color(NamedTextColor.RED));
            return true;
        }

        // The self-permission is checked only after the sender is known to be a player, so the
        // console gets the player-only message instead.
        if (!sender.hasPermission("playerstats.view.self")) {
            sender.sendMessage(Component.text("You are not allowed to view player statistics.")
                .color(NamedTextColor.RED));
            return true;
        }

        // An empty Optional means StatsService has no snapshot for this UUID, and the sender gets
        // a gray notice instead of an error.
        statsService.snapshot(player.getUniqueId())
            .ifPresentOrElse(snapshot -> sender.sendMessage(buildSummaryComponent(snapshot)),
                () -> sender.sendMessage(Component.text("No statistics recorded yet.").color(NamedTextColor.GRAY)));
        return true;
    }

    private boolean handleTarget(CommandSender sender, String[] args) {
        String playerName = args[0];
        // The detail argument is lowercased with the English locale so "Combat" matches "combat".
        // It is then mapped to its canonical key, e.g. "collected" becomes "pickups". detailKey is
        // null both when there is no second argument and when the argument is unknown, which is
        // why rawDetailKey is kept to tell those cases apart.
        String rawDetailKey = args.length >= 2 ? args[1].toLowerCase(Locale.ENGLISH) : null;
        String detailKey = rawDetailKey == null ? null : DETAIL_KEY_LOOKUP.get(rawDetailKey);
        // Only a player whose own name matches the argument, ignoring case, counts as not viewing
        // others. The console and any other name need view.other.
        boolean viewingOthers = !(sender instanceof Player player && player.getName().equalsIgnoreCase(playerName));
        if (viewingOthers && !sender.hasPermission("playerstats.view.other")) {
            sender.sendMessage(Component.text("You are not allowed to view other players' statistics.")
                .color(NamedTextColor.RED));
            return true;
        }

        // The snapshot is resolved before the detail key is validated, so a missing player is
        // reported ahead of an unknown key.
        Optional<PlayerStatisticsSnapshot> snapshot = resolveSnapshot(playerName);
        if (snapshot.isEmpty()) {
            sender.sendMessage(Component.text("No stored statistics for " + playerName + ".")
                .color(NamedTextColor.RED));
            return true;
        }

        PlayerStatisticsSnapshot data = snapshot.get();
        if (rawDetailKey != null && detailKey == null) {
            sender.sendMessage(Component.text("Unknown detail key. Use: " + String.join(", ", DETAIL_TABS))
                .color(NamedTextColor.RED));
            return true;
        }
        // Past the unknown-key check, detailKey is either null, meaning a summary, or a canonical
        // key from DETAIL_OPTIONS.
        if (detailKey == null) {
            sender.sendMessage(buildSummaryComponent(data));
        } else {
            sender.sendMessage(buildDetailComponent(data, detailKey));
        }
        return true;
    }

    private Component buildSummaryComponent(PlayerStatisticsSnapshot snapshot) {
        Component header = Component.text("PlayerStats » ", NamedTextColor.GOLD)
            .append(Component.text(snapshot.lastKnownName(), NamedTextColor.YELLOW));

        Component distances = Component.text("Walk ", NamedTextColor.GRAY)
            .append(Component.text(formatDistance(snapshot.walkDistance()), NamedTextColor.WHITE))
            .append(Component.text(" • Sprint ", NamedTextColor.GRAY))
            .append(Component.text(formatDistance(snapshot.sprintDistance()), NamedTextColor.WHITE))
            .append(Component.text(" • Sneak ", NamedTextColor.GRAY))
            .append(Component.text(formatDistance(snapshot.sneakDistance()), NamedTextColor.WHITE));

        Component counts = Component.text("Jumps ", NamedTextColor.GRAY)
            .append(Component.text(formatCount(snapshot.jumpCount()), NamedTextColor.WHITE))
            .append(Component.text(" • Blocks Broken ", NamedTextColor.GRAY))
            .append(Component.text(formatCount(snapshot.blocksBroken()), NamedTextColor.WHITE))
            .append(Component.text(" • Blocks Placed ", NamedTextColor.GRAY))
            .append(Component.text(formatCount(snapshot.blocksPlaced()), NamedTextColor.WHITE));

        // The summary derives the kill total by summing the per-type map, so it matches the
        // top-kills list below.
        long totalEntityKills = sumValues(snapshot.entityKillsByType());
        Component combat = Component.text("Deaths ", NamedTextColor.GRAY)
            .append(Component.text(formatCount(snapshot.deathCount()), NamedTextColor.WHITE))
            .append(Component.text(" • Entity Kills ", NamedTextColor.GRAY))
            .append(Component.text(formatCount(totalEntityKills), NamedTextColor.WHITE))
            .append(Component.text(" • Joins ", NamedTextColor.GRAY))
            .append(Component.text(formatCount(snapshot.joinCount()), NamedTextColor.WHITE));

        Component playtime = Component.text("Playtime ", NamedTextColor.GRAY)
            .append(Component.text(formatDuration(snapshot.playTimeMillis()), NamedTextColor.WHITE));

        // Summary lists are cut to summaryLimit entries, while detail views use detailLimit.
        Component topBroken = buildTopList("Top Blocks Destroyed", snapshot.blocksBrokenByMaterial(), settings.summaryLimit());
        Component topPlaced = buildTopList("Top Blocks Placed", snapshot.blocksPlacedByMaterial(), settings.summaryLimit());
        Component topInteractions = buildTopList("Top Interactions", snapshot.interactionsByKey(), settings.summaryLimit());
        Component topKills = buildTopList("Top Entity Kills", snapshot.entityKillsByType(), settings.summaryLimit());
            Component topCrafted = buildTopList("Top Crafted Items", snapshot.itemsCraftedByMaterial(), settings.summaryLimit());
            Component topDropped = buildTopList("Top Dropped Items", snapshot.itemsDroppedByMaterial(), settings.summaryLimit());
            Component topPicked = buildTopList("Top Picked Up Items", snapshot.itemsPickedUpByMaterial(), settings.summaryLimit());
            Component detailSelector = buildDetailSelector(snapshot.lastKnownName());

        return Component.join(JoinConfiguration.newlines(),
            header,
            distances,
            counts,
            combat,
            playtime,
            topBroken,
            topPlaced,
            topInteractions,
            topKills,
                topCrafted,
                topDropped,
                topPicked,
            detailSelector);
    }

    private Component buildDetailComponent(PlayerStatisticsSnapshot snapshot, String key) {
        // The cases also accept alias spellings directly. The default branch repeats the list of
        // valid keys.
        return switch (key) {
            case "movement" -> Component.join(JoinConfiguration.newlines(),
                Component.text("Movement Breakdown for " + snapshot.lastKnownName(), NamedTextColor.GOLD),
                statLine("Walked", formatDistance(snapshot.walkDistance())),
                statLine("Sprinted", formatDistance(snapshot.sprintDistance())),
                statLine("Sneaked", formatDistance(snapshot.sneakDistance())),
                statLine("Total", formatDistance(snapshot.walkDistance() + snapshot.sprintDistance() + snapshot.sneakDistance()))
            );
            case "blocks_broken", "blocks_destroyed" -> Component.join(JoinConfiguration.newlines(),
                Component.text("Detailed Blocks Destroyed for " + snapshot.lastKnownName(), NamedTextColor.GOLD),
                buildTopList("Blocks", snapshot.blocksBrokenByMaterial(), settings.detailLimit())
            );
            case "blocks_placed" -> Component.join(JoinConfiguration.newlines(),
                Component.text("Detailed Blocks Placed for " + snapshot.lastKnownName(), NamedTextColor.GOLD),
                buildTopList("Blocks", snapshot.blocksPlacedByMaterial(), settings.detailLimit())
            );
            case "interactions" -> Component.join(JoinConfiguration.newlines(),
                Component.text("Detailed Interactions for " + snapshot.lastKnownName(), NamedTextColor.GOLD),
                buildTopList("Interactions", snapshot.interactionsByKey(), settings.detailLimit())
            );
            case "combat" -> Component.join(JoinConfiguration.newlines(),
                Component.text("Combat Stats for " + snapshot.lastKnownName(), NamedTextColor.GOLD),
                statLine("Deaths", formatCount(snapshot.deathCount())),
                statLine("Entity Kills", formatCount(sumValues(snapshot.entityKillsByType()))),
                statLine("Joins", formatCount(snapshot.joinCount())),
                buildTopList("Entity Kills", snapshot.entityKillsByType(), settings.detailLimit())
            );
            case "crafting", "crafted" -> Component.join(JoinConfiguration.newlines(),
                Component.text("Crafting Stats for " + snapshot.lastKnownName(), NamedTextColor.GOLD),
                statLine("Total Crafted", formatCount(sumValues(snapshot.itemsCraftedByMaterial()))),
                buildTopList("Items", snapshot.itemsCraftedByMaterial(), settings.detailLimit())
            );
            case "drops", "dropped" -> Component.join(JoinConfiguration.newlines(),
                Component.text("Drop Stats for " + snapshot.lastKnownName(), NamedTextColor.GOLD),
                statLine("Total Dropped", formatCount(sumValues(snapshot.itemsDroppedByMaterial()))),
                buildTopList("Items", snapshot.itemsDroppedByMaterial(), settings.detailLimit())
            );
            case "pickups", "picked_up", "collected" -> Component.join(JoinConfiguration.newlines(),
                Component.text("Pickup Stats for " + snapshot.lastKnownName(), NamedTextColor.GOLD),
                statLine("Total Picked Up", formatCount(sumValues(snapshot.itemsPickedUpByMaterial()))),
                buildTopList("Items", snapshot.itemsPickedUpByMaterial(), settings.detailLimit())
            );
            // Besides playtime, this view also shows blocks broken, blocks placed and jumps from
            // the snapshot's counters.
            case "playtime" -> Component.join(JoinConfiguration.newlines(),
                Component.text("Playtime Overview for " + snapshot.lastKnownName(), NamedTextColor.GOLD),
                statLine("Total Playtime", formatDuration(snapshot.playTimeMillis())),
                statLine("Blocks Broken", formatCount(snapshot.blocksBroken())),
                statLine("Blocks Placed", formatCount(snapshot.blocksPlaced())),
                statLine("Jumps", formatCount(snapshot.jumpCount()))
            );
            // The totals view mixes stored counters with sums over the per-key maps, via
            // sumValues.
            case "totals" -> Component.join(JoinConfiguration.newlines(),
                Component.text("Totals for " + snapshot.lastKnownName(), NamedTextColor.GOLD),
                statLine("Blocks Broken", formatCount(snapshot.blocksBroken())),
                statLine("Blocks Placed", formatCount(snapshot.blocksPlaced())),
                statLine("Jumps", formatCount(snapshot.jumpCount())),
                statLine("Deaths", formatCount(snapshot.deathCount())),
                statLine("Joins", formatCount(snapshot.joinCount())),
                statLine("Entity Kills", formatCount(sumValues(snapshot.entityKillsByType()))),
                statLine("Items Crafted", formatCount(sumValues(snapshot.itemsCraftedByMaterial()))),
                statLine("Items Dropped", formatCount(sumValues(snapshot.itemsDroppedByMaterial()))),
                statLine("Items Picked Up", formatCount(sumValues(snapshot.itemsPickedUpByMaterial()))),
                statLine("Interactions Tracked", formatCount(sumValues(snapshot.interactionsByKey())))
            );
            default -> Component.text("Unknown detail key. Use: " + String.join(", ", DETAIL_TABS))
                .color(NamedTextColor.RED);
        };
    }

    /**
     * An empty map gives a single "Title: none" line. Otherwise entries are sorted by count from
     * highest to lowest, and List.sort is stable, so ties keep the map's iteration order. The list
     * is then cut to limit. Example: {STONE=5, DIRT=12, SAND=3} with limit 2 gives the title, then
     * "1. Dirt — 12" and "2. Stone — 5".
     */
    private Component buildTopList(String title, Map<?, Long> source, int limit) {
        if (source.isEmpty()) {
            return Component.text(title + ": none", NamedTextColor.DARK_GRAY);
        }

        List<Map.Entry<?, Long>> entries = new ArrayList<>(source.entrySet());
        // The arguments are compared right against left to get descending order.
        entries.sort((left, right) -> Long.compare(right.getValue(), left.getValue()));
        if (entries.size() > limit) {
            // subList returns a view of the copied list, so the source map is never modified.
            entries = entries.subList(0, limit);
        }

        List<Component> lines = new ArrayList<>();
        lines.add(Component.text(title, NamedTextColor.AQUA));
        int index = 1;
        for (Map.Entry<?, Long> entry : entries) {
            lines.add(Component.text(index++ + ". ", NamedTextColor.DARK_GRAY)
                .append(Component.text(formatKey(entry.getKey()), NamedTextColor.WHITE))
                .append(Component.text(" — ", NamedTextColor.DARK_GRAY))
                .append(Component.text(formatCount(entry.getValue()), NamedTextColor.GREEN)));
        }
        return Component.join(JoinConfiguration.newlines(), lines);
    }

    /**
     * Enum keys use their constant name, and strings are split at the first colon only. For
     * example, "minecraft:oak_log" becomes "Minecraft • Oak Log", and "a:b:c" keeps "b:c" together
     * as the second part. Any other type falls back to String.valueOf.
     */
    private String formatKey(Object key) {
        if (key instanceof Enum<?> enumKey) {
            return prettify(enumKey.name());
        }
        if (key instanceof String stringKey) {
            String[] parts = stringKey.split(":", 2);
            if (parts.length == 2) {
                return prettify(parts[0]) + " • " + prettify(parts[1]);
            }
            return prettify(stringKey);
        }
        return String.valueOf(key);
    }

    /**
     * Splits on underscores and spaces and drops empty pieces left by doubled separators. Each
     * piece is then title-cased, e.g. "DIAMOND_ORE" becomes "Diamond Ore", and an empty input
     * yields an empty string.
     */
    private String prettify(String raw) {
        return Arrays.stream(raw.split("[_ ]"))
            .filter(part -> !part.isEmpty())
            .map(part -> part.substring(0, 1).toUpperCase(Locale.ENGLISH) + part.substring(1).toLowerCase(Locale.ENGLISH))
            .collect(Collectors.joining(" "));
    }

    /**
     * The value is rounded to one decimal with comma grouping, e.g. 12345.67 becomes "12,345.7
     * blocks".
     */
    private String formatDistance(double blocks) {
        return String.format(Locale.ENGLISH, "%,.1f blocks", blocks);
    }

    /**
     * The English locale fixes the grouping character, e.g. 1234567 becomes "1,234,567" whatever
     * the server locale is.
     */
    private String formatCount(long value) {
        return String.format(Locale.ENGLISH, "%,d", value);
    }

    private long sumValues(Map<?, Long> source) {
        return source.values().stream().mapToLong(Long::longValue).sum();
    }

    private Component statLine(String label, String value) {
        return Component.text("• " + label + ": ", NamedTextColor.GRAY)
            .append(Component.text(value, NamedTextColor.WHITE));
    }

    /**
     * Adds one button per option, in declaration order. Clicking runs "/playerstats <name> <key>"
     * with the canonical key, so it goes through handleTarget and its permission checks again.
     * Hovering shows the option's description.
     */
    private Component buildDetailSelector(String playerName) {
        List<Component> buttons = new ArrayList<>();
        for (DetailOption option : DETAIL_OPTIONS) {
            Component button = Component.text(option.label(), NamedTextColor.AQUA)
                .clickEvent(ClickEvent.runCommand("/playerstats " + playerName + " " + option.key()))
                .hoverEvent(HoverEvent.showText(Component.text(option.description(), NamedTextColor.GRAY)));
            buttons.add(button);
        }
        Component joined = Component.join(JoinConfiguration.separator(Component.text(" | ", NamedTextColor.DARK_GRAY)), buttons);
        return Component.text("Details: ", NamedTextColor.GRAY).append(joined);
    }

    /**
     * Whole seconds are kept and any remainder is truncated, with negatives clamped to zero.
     * Zero-valued leading units are left out. Examples: 3,725,000 ms gives "1h 02m 05s", 65,000 ms
     * gives "1m 05s", and 999 ms gives "0s".
     */
    private String formatDuration(long millis) {
        long totalSeconds = Math.max(0L, millis / 1000L);
        long hours = totalSeconds / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;
        if (hours > 0) {
            return String.format(Locale.ENGLISH, "%dh %02dm %02ds", hours, minutes, seconds);
        }
        if (minutes > 0) {
            return String.format(Locale.ENGLISH, "%dm %02ds", minutes, seconds);
        }
        return String.format(Locale.ENGLISH, "%ds", seconds);
    }

    /**
     * An exact online name match is tried first, then the server's cached offline profile, and
     * finally a lookup by name. That last lookup returns an object even for names that never
     * joined, so players with no play history and not online yield empty.
     */
    private Optional<PlayerStatisticsSnapshot> resolveSnapshot(String playerName) {
        Player online = Bukkit.getPlayerExact(playerName);
        if (online != null) {
            return statsService.snapshot(online.getUniqueId());
        }
        OfflinePlayer offline = Bukkit.getOfflinePlayerIfCached(playerName);
        if (offline == null) {
            offline = Bukkit.getOfflinePlayer(playerName);
        }
        if (offline.getUniqueId() == null || (!offline.hasPlayedBefore() && !offline.isOnline())) {
            return Optional.empty();
        }
        return statsService.snapshot(offline.getUniqueId());
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // The first argument completes online player names that start with the typed text,
        // ignoring case.
        if (args.length == 1) {
            List<String> completions = new ArrayList<>();
            String prefix = args[0];
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (StringUtil.startsWithIgnoreCase(player.getName(), prefix)) {
                    completions.add(player.getName());
                }
            }
            return completions;
        }
        if (args.length == 2) {
            // The second argument offers canonical keys and aliases whose start matches the typed
            // text.
            return StringUtil.copyPartialMatches(args[1], DETAIL_TABS, new ArrayList<>());
        }
        // An empty list rather than null, so Bukkit does not fall back to suggesting player names
        // for further arguments.
        return List.of();
    }

    private record DetailOption(String key, String label, String description, List<String> aliases) {
        /**
         * The aliases are copied into an unmodifiable list, and List.copyOf throws on a null list
         * or null elements.
         */
        DetailOption {
            aliases = List.copyOf(aliases);
        }
    }
}
