// Stand-in for the Paper server, not the real one: finds a listener's @EventHandler methods and hands events to them.
package standin.server;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

final class StandInPluginManager implements PluginManager {
    private final StandInScheduler scheduler;
    private final List<Handler> handlers = new ArrayList<>();

    StandInPluginManager(StandInScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1) {
                handlers.add(new Handler(plugin, listener, method, annotation.priority()));
            }
        }
        // The sort is stable, so handlers of one priority keep the order they came in.
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    /**
     * A handler that throws is logged, as a server does, and the others still run.
     */
    @Override
    public void callEvent(Event event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (IllegalAccessException | InvocationTargetException exception) {
                Logger.getLogger("Server").log(Level.SEVERE, "Could not pass "
                        + event.getClass().getSimpleName() + " to " + handler.listener().getClass().getName(), exception);
            }
        }
    }

    /**
     * Works while the plugin is still enabling, too: onDisable runs, and the plugin's handlers
     * and tasks are gone.
     */
    @Override
    public void disablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(false);
        scheduler.cancelTasks(plugin);
        handlers.removeIf(handler -> handler.plugin() == plugin);
    }

    private record Handler(Plugin plugin, Listener listener, Method method, EventPriority priority) {
    }
}
