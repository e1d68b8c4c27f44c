/*
 * Logs a player in with the password given as the first argument. The checks run in a fixed order:
 * player sender, argument present, not already logged in, account exists. An unregistered player
 * is therefore sent to registration before any password is tried. On success the saved skin is
 * reapplied when a skin module is present.
 */
package com.evratro.commands;

import com.evratro.EvraTro;
import com.evratro.modules.LoginModule;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class LoginCommand implements CommandExecutor {

    private final EvraTro plugin;

    public LoginCommand(EvraTro plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMessageManager().send(sender, "player-only");
            return true;
        }

        if (args.length == 0) {
            player.sendMessage("Usage: /login <password>");
            return true;
        }

        LoginModule loginModule = plugin.getLoginModule();
        if (loginModule.isLoggedIn(player.getUniqueId())) {
            plugin.getMessageManager().send(player, "login-already");
            return true;
        }

        if (!loginModule.hasAccount(player.getUniqueId())) {
            plugin.getMessageManager().send(player, "register-required");
            return true;
        }

        boolean success = loginModule.login(player, args[0]);
        if (success) {
            plugin.getMessageManager().send(player, "login-success");
            // The skin module can be null, in which case skin restore is skipped and the success
            // message already sent still stands.
            if (plugin.getSkinModule() != null) {
                plugin.getSkinModule().applySavedSkin(player);
            }
        } else {
            plugin.getMessageManager().send(player, "login-failed");
        }

        return true;
    }
}
