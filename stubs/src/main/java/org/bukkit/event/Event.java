// Stand-in for Bukkit's Event. Here every event can be cancelled; in Bukkit only the Cancellable ones.
package org.bukkit.event;

public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
