// Stand-in for Bukkit's Bukkit: only what EvraTro calls, answered by the stand-in server.
package org.bukkit;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.StandInServer;

public final class Bukkit {

    /** Set by the stand-in server when it starts. */
    public static StandInServer server;

    private Bukkit() {
    }

    public static BukkitScheduler getScheduler() {
        return server;
    }

    public static PluginManager getPluginManager() {
        return server;
    }

    public static Player getPlayer(UUID id) {
        return server.getPlayer(id);
    }

    public static Player getPlayer(String name) {
        return server.getPlayer(name);
    }

    public static World getWorld(String name) {
        return server.getName().equals(name) ? server : null;
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return server.dispatchCommand(sender, commandLine);
    }

    /**
     * The type is ignored and the server answers as the one ban list, unlike Bukkit's list per
     * type.
     */
    public static BanList getBanList(BanList.Type type) {
        return server;
    }
}
