// Stand-in for Bukkit's Command: only what the stand-in server needs.
package org.bukkit.command;

public abstract class Command {

    private final String usage;

    protected Command(String usage) {
        this.usage = usage;
    }

    public String getUsage() {
        return usage;
    }
}
