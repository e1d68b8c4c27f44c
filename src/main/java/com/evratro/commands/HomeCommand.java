/*
 * Teleports a player to one of their saved homes, or lists their home names. Permission is checked
 * first, then the "home" cooldown from EssentialsModule, then the home is looked up in
 * DataManager. The cooldown starts only after a successful teleport, so naming a missing home does
 * not start it.
 */
package com.evratro.commands;

import com.evratro.EvraTro;
import com.evratro.modules.EssentialsModule;

import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class HomeCommand implements CommandExecutor {

    private final EvraTro plugin;

    public HomeCommand(EvraTro plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMessageManager().send(sender, "player-only");
            return true;
        }

        if (!player.hasPermission("usc.home")) {
            plugin.getMessageManager().send(player, "no-permission");
            return true;
        }

        EssentialsModule ess = plugin.getEssentialsModule();
        int cooldown = ess.getCooldown("home");
        // A configured cooldown of zero or below skips both this check and the later setCooldown.
        // Because this check runs before the list branch, a player on cooldown also cannot list
        // their homes.
        if (cooldown > 0 && ess.getCooldownManager().isOnCooldown("home", player.getUniqueId())) {
            long remaining = ess.getCooldownManager().getRemainingSeconds("home", player.getUniqueId());
            plugin.getMessageManager().send(player, "cooldown", Map.of("seconds", String.valueOf(remaining)));
            return true;
        }

        String homeName = args.length > 0 ? args[0] : "home";

        if (args.length == 0 || args[0].equalsIgnoreCase("list")) {
            Set<String> homes = plugin.getDataManager().getHomes(player.getUniqueId());
            if (homes.isEmpty()) {
                // The raw "home-not-found" text is fetched and its %home% placeholder is filled
                // with "any" by hand, instead of going through send's placeholder map.
                player.sendMessage(plugin.getMessageManager().getRaw("home-not-found").replace("%home%", "any"));
            } else {
                player.sendMessage(plugin.getMessageManager().colorize("&eYour homes: &a" + String.join(", ", homes)));
            }
            return true;
        }

        Location loc = plugin.getDataManager().getHome(player.getUniqueId(), homeName);
        if (loc == null) {
            plugin.getMessageManager().send(player, "home-not-found", Map.of("home", homeName));
            return true;
        }

        player.teleport(loc);
        plugin.getMessageManager().send(player, "home-teleport", Map.of("home", homeName));
        if (cooldown > 0) {
            ess.getCooldownManager().setCooldown("home", player.getUniqueId(), cooldown);
        }

        return true;
    }
}
