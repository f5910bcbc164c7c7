/*
 * Answers the help command with one chat message built from Adventure components. Each line is its
 * own coloured text component, and the lines are joined with newlines, with empty components
 * giving the blank lines between the commands, permissions and author sections. The arguments and
 * label are ignored, so every call prints the same text.
 */
package com.dorvitor.commands;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.JoinConfiguration;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public final class PlayerStatsHelpCommand implements CommandExecutor {
    /**
     * Printed in this order, joined by ", ", in the detail-keys line of the help; List.of makes
     * the list immutable.
     */
    private static final List<String> DETAIL_KEYS = List.of(
        "movement",
        "blocks_broken",
        "blocks_placed",
        "interactions",
        "combat",
        "crafting",
        "drops",
        "pickups",
        "playtime",
        "totals"
    );

    /**
     * Always returns true, so Bukkit never falls back to printing the command's usage text.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        sender.sendMessage(buildHelpMessage());
        return true;
    }

    /**
     * Builds the lines in display order. Each line is a grey lead-in with a white description
     * appended, and the command lines also get a dark-grey permission note; appending them as
     * child components lets each part keep its own colour.
     */
    private Component buildHelpMessage() {
        Component header = Component.text("PlayerStats » Help", NamedTextColor.GOLD);
        Component commandsTitle = Component.text("Commands:", NamedTextColor.AQUA);

        Component ownStats = Component.text("• /playerstats", NamedTextColor.GRAY)
            .append(Component.text(" — Shows your own statistics.", NamedTextColor.WHITE))
            .append(Component.text(" (Permission: playerstats.view.self)", NamedTextColor.DARK_GRAY));

        Component otherStats = Component.text("• /playerstats <player> ([detail])", NamedTextColor.GRAY)
            .append(Component.text(" — Shows another player's stats with optional details.", NamedTextColor.WHITE))
            .append(Component.text(" (Permission: playerstats.view.other)", NamedTextColor.DARK_GRAY));

        Component details = Component.text("Available detail keys: ", NamedTextColor.GRAY)
            .append(Component.text(String.join(", ", DETAIL_KEYS), NamedTextColor.WHITE));

        Component permissionsTitle = Component.text("Permissions:", NamedTextColor.AQUA);
        Component selfPermission = Component.text("• playerstats.view.self", NamedTextColor.GRAY)
            .append(Component.text(" — View your own stats (default: allowed).", NamedTextColor.WHITE));
        Component otherPermission = Component.text("• playerstats.view.other", NamedTextColor.GRAY)
            .append(Component.text(" — View other players' stats (default: OP).", NamedTextColor.WHITE));

        // The author's name is clickable: a click opens a website and hovering shows a short hint.
        Component author = Component.text("Plugin by ", NamedTextColor.GRAY)
            .append(Component.text("ExampleAuthor", NamedTextColor.BLUE)
                .clickEvent(ClickEvent.openUrl("https://author.example"))
                .hoverEvent(HoverEvent.showText(Component.text("Open website", NamedTextColor.AQUA))));

        // The newline separator goes between every pair of joined parts, so each Component.empty()
        // entry becomes a blank line.
        return Component.join(JoinConfiguration.newlines(),
            header,
            commandsTitle,
            ownStats,
            otherStats,
            details,
            Component.empty(),
            permissionsTitle,
            selfPermission,
            otherPermission,
            Component.empty(),
            author);
    }
}
