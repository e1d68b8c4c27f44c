/*
 * Ends the login session of the player who runs it. A player whom LoginModule does not report as
 * logged in gets "login-required", so logout is only called for an active session.
 */
package com.evratro.commands;

import com.evratro.EvraTro;
import com.evratro.modules.LoginModule;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class LogoutCommand implements CommandExecutor {

    private final EvraTro plugin;

    public LogoutCommand(EvraTro plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and other non-player senders get "player-only". Every path returns true, so
        // Bukkit never prints the command's usage text.
        if (!(sender instanceof Player player)) {
            plugin.getMessageManager().send(sender, "player-only");
            return true;
        }

        LoginModule loginModule = plugin.getLoginModule();
        if (!loginModule.isLoggedIn(player.getUniqueId())) {
            plugin.getMessageManager().send(player, "login-required");
            return true;
        }

        loginModule.logout(player);
        plugin.getMessageManager().send(player, "logout-success");

        return true;
    }
}
