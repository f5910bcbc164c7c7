// Stand-in for the Paper server, not the real one: whoever gets messages, a player or the console.
package standin.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;

public abstract class StandInSender implements CommandSender {
    private final String name;
    private final List<Component> messages = new CopyOnWriteArrayList<>();

    protected StandInSender(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Prints the message's plain text, each line behind the receiver's name, and keeps the
     * message itself, click events included, for tests to read.
     */
    @Override
    public void sendMessage(Component message) {
        messages.add(message);
        for (String line : PlainTextComponentSerializer.plainText().serialize(message).split("\n")) {
            System.out.println("[" + name + "] " + line);
        }
    }

    public List<Component> messages() {
        return messages;
    }
}
