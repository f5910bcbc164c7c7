// Stand-in for the Paper server API, not the real one: a player clicked with a hand, maybe on a block.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public final class PlayerInteractEvent extends PlayerEvent {
    private final ItemStack item;
    private final Block clickedBlock;
    private final EquipmentSlot hand;

    public PlayerInteractEvent(Player player, ItemStack item, Block clickedBlock, EquipmentSlot hand) {
        super(player);
        this.item = item;
        this.clickedBlock = clickedBlock;
        this.hand = hand;
    }

    /**
     * Null when the event carries no item.
     */
    public ItemStack getItem() {
        return item;
    }

    public Block getClickedBlock() {
        return clickedBlock;
    }

    public EquipmentSlot getHand() {
        return hand;
    }
}
