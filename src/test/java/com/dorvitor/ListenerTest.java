package com.dorvitor;

import org.junit.jupiter.api.Test;
import standin.server.StandInPlayer;
import standin.server.StandInServer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Events fired as the stand-in's console fires them, read back from /playerstats detail pages.
 */
class ListenerTest extends PluginTestSupport {

    @Test
    void movementCountsEachModeAndJumps() throws Exception {
        start();
        run("join Steve", "Steve move 3 4", "Steve move 0 2 sprint", "Steve move 1 0 sneak", "Steve jump", "Steve jump");

        assertEquals("Movement Breakdown for Steve\n• Walked: 5.0 blocks\n• Sprinted: 2.0 blocks\n"
                + "• Sneaked: 1.0 blocks\n• Total: 8.0 blocks", ask("Steve", "/playerstats Steve movement"));
        assertTrue(ask("Steve", "/playerstats Steve totals").contains("• Jumps: 2"));
    }

    @Test
    void moveIntoAnotherWorldCountsNothing() throws Exception {
        start();
        StandInPlayer steve = server.join("Steve", false);
        Location from = new Location(new StandInServer.NamedWorld("world"), 0, 64, 0);
        Location to = new Location(new StandInServer.NamedWorld("nether"), 30, 64, 40);
        server.getPluginManager().callEvent(new PlayerMoveEvent(steve, from, to));

        assertTrue(ask("Steve", "/playerstats Steve movement").contains("• Total: 0.0 blocks"));
    }

    @Test
    void blocksCountedByMaterial() throws Exception {
        start();
        run("join Steve", "Steve break STONE", "Steve break STONE", "Steve break DIRT", "Steve place TORCH");

        assertEquals("Detailed Blocks Destroyed for Steve\nBlocks\n1. Stone — 2\n2. Dirt — 1",
                ask("Steve", "/playerstats Steve blocks_broken"));
        assertEquals("Detailed Blocks Placed for Steve\nBlocks\n1. Torch — 1",
                ask("Steve", "/playerstats Steve blocks_placed"));
    }

    @Test
    void combatCountsDeathsAndKillsByPlayersOnly() throws Exception {
        start();
        run("join Steve op", "join Alex", "Steve kill ZOMBIE", "Alex die Steve", "Steve die");

        assertEquals("Combat Stats for Steve\n• Deaths: 1\n• Entity Kills: 2\n• Joins: 1\nEntity Kills\n"
                + "1. Player — 1\n2. Zombie — 1", ask("Steve", "/playerstats Steve combat"));
        assertTrue(ask("Steve", "/playerstats Alex combat").startsWith("Combat Stats for Alex\n• Deaths: 1\n• Entity Kills: 0"));
    }

    @Test
    void itemsCountDropsAndPlayerPickupsOnly() throws Exception {
        start();
        run("join Steve", "Steve drop STICK 3", "Steve drop STICK 2", "Steve pickup TORCH 5");
        server.getPluginManager().callEvent(new EntityPickupItemEvent(
                new StandInServer.Mob(EntityType.ZOMBIE, null),
                new StandInServer.DroppedItem(new ItemStack(Material.TORCH, 7))));

        assertEquals("Drop Stats for Steve\n• Total Dropped: 5\nItems\n1. Stick — 5", ask("Steve", "/playerstats Steve drops"));
        assertEquals("Pickup Stats for Steve\n• Total Picked Up: 5\nItems\n1. Torch — 5", ask("Steve", "/playerstats Steve pickups"));
    }

    @Test
    void joinsCountedAndPlaytimeTakenAtQuit() throws Exception {
        start();
        run("join Steve");
        Thread.sleep(1100);
        run("quit Steve");

        String playtime = ask(null, "/playerstats Steve playtime");
        assertTrue(playtime.startsWith("Playtime Overview for Steve\n• Total Playtime: 1s"), playtime);
        assertTrue(ask(null, "/playerstats Steve combat").contains("• Joins: 1"));
    }

    @Test
    void interactionsCountItemAndBlockKeysWithTheHandAsFallback() throws Exception {
        start();
        run("join Steve", "Steve interact DIAMOND_SWORD CHEST", "Steve interact air CRAFTING_TABLE");
        StandInPlayer steve = server.player("Steve");
        steve.hold(new ItemStack(Material.STICK, 1), new ItemStack(Material.TORCH, 1));
        server.getPluginManager().callEvent(new PlayerInteractEvent(steve, null, null, EquipmentSlot.OFF_HAND));
        server.getPluginManager().callEvent(new PlayerInteractEvent(steve, null, null, EquipmentSlot.HAND));

        String interactions = ask("Steve", "/playerstats Steve interactions");
        for (String key : new String[] {"Item • Diamond Sword — 1", "Block • Chest — 1", "Block • Crafting Table — 1",
                "Item • Torch — 1", "Item • Stick — 1"}) {
            assertTrue(interactions.contains(key), interactions);
        }
        assertTrue(ask("Steve", "/playerstats Steve totals").contains("• Interactions Tracked: 5"));
    }

    @Test
    void shiftClickCraftEstimatesFromTheSmallestIngredientStack() throws Exception {
        start();
        run("join Steve", "Steve craft OAK_PLANKS 4 shift 32 0 16", "Steve craft STICK 4");

        assertEquals("Crafting Stats for Steve\n• Total Crafted: 68\nItems\n1. Oak Planks — 64\n2. Stick — 4",
                ask("Steve", "/playerstats Steve crafting"));
    }
}
