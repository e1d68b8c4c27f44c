// Stand-in for Bukkit's CommandSender: only what EvraTro calls.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    boolean hasPermission(String name);

    String getName();
}
