/*
 * Saves the player's current location as a named home, with the name defaulting to "home" when no
 * argument is given. It enforces the configured home limit before writing through DataManager.
 */
package com.evratro.commands;

import com.evratro.EvraTro;

import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SetHomeCommand implements CommandExecutor {

    private final EvraTro plugin;

    public SetHomeCommand(EvraTro plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMessageManager().send(sender, "player-only");
            return true;
        }

        if (!player.hasPermission("usc.sethome")) {
            plugin.getMessageManager().send(player, "no-permission");
            return true;
        }

        String homeName = args.length > 0 ? args[0] : "home";

        int maxHomes = plugin.getEssentialsModule().getMaxHomes();
        int currentHomes = plugin.getDataManager().getHomeCount(player.getUniqueId());
        boolean exists = plugin.getDataManager().getHome(player.getUniqueId(), homeName) != null;

        // The limit only blocks new names. With a maximum of 3 and 3 homes saved, "/sethome base"
        // for an unsaved name is refused, while "/sethome home" for an existing name overwrites
        // it. A maximum of zero or below means there is no limit.
        if (!exists && maxHomes > 0 && currentHomes >= maxHomes) {
            plugin.getMessageManager().send(player, "home-limit-reached");
            return true;
        }

        plugin.getDataManager().setHome(player.getUniqueId(), homeName, player.getLocation());
        plugin.getMessageManager().send(player, "home-set", Map.of("home", homeName));

        return true;
    }
}
