// Stand-in for the Paper server, not the real one: an online player, moved and made to act by the console.
package standin.server;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public final class StandInPlayer extends StandInSender implements Player {
    private final StandInServer server;
    private final UUID uuid;
    private final boolean op;
    Location location;
    boolean sprinting;
    boolean sneaking;
    Player killer;
    private PlayerInventory inventory = new Hands(new ItemStack(Material.AIR, 0), new ItemStack(Material.AIR, 0));

    StandInPlayer(StandInServer server, String name, UUID uuid, boolean op, Location location) {
        super(name);
        this.server = server;
        this.uuid = uuid;
        this.op = op;
        this.location = location;
    }

    /**
     * Puts the stacks in the player's hands.
     */
    public void hold(ItemStack mainHand, ItemStack offHand) {
        this.inventory = new Hands(mainHand, offHand);
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean hasPermission(String permission) {
        // An op gets every permission, even one whose default is false, unlike Paper; anyone else
        // needs a default of true.
        return op || server.grantsByDefault(permission);
    }

    @Override
    public boolean hasPlayedBefore() {
        // True even on a first join, where Paper gives false.
        return true;
    }

    @Override
    public boolean isOnline() {
        return server.getPlayerExact(getName()) == this;
    }

    @Override
    public boolean isSprinting() {
        return sprinting;
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public Player getKiller() {
        return killer;
    }

    @Override
    public EntityType getType() {
        return EntityType.PLAYER;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /**
     * The record's accessors are the inventory's getters.
     */
    private record Hands(ItemStack getItemInMainHand, ItemStack getItemInOffHand) implements PlayerInventory {
    }
}
