/*
 * Holds players who are not logged in: join and quit go straight to the login module. Movement,
 * chat, commands, interaction, item pickup and item drop are cancelled for any player who is
 * neither logged in nor holds the login bypass permission. Blocked chat and blocked commands also
 * tell the player to log in or to register, depending on whether the module already has an account
 * for their UUID. Commands on the module's allowed list pass through. Every handler runs at
 * HIGHEST priority, so it has the last word on cancellation among normal handlers.
 */
package com.evratro.listeners;

import com.evratro.EvraTro;
import com.evratro.modules.LoginModule;

import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class LoginListener implements Listener {

    private final EvraTro plugin;
    private final LoginModule loginModule;

    public LoginListener(EvraTro plugin) {
        this.plugin = plugin;
        this.loginModule = plugin.getLoginModule();
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onJoin(PlayerJoinEvent event) {
        loginModule.onJoin(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onQuit(PlayerQuitEvent event) {
        loginModule.onQuit(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onMove(PlayerMoveEvent event) {
        // The logged-in check comes first, so authenticated players cost no permission lookup.
        if (loginModule.isLoggedIn(event.getPlayer().getUniqueId())) return;
        if (event.getPlayer().hasPermission("usc.bypass.login")) return;

        // Only a change of x, y or z is cancelled, so a player who is held can still turn their
        // head (yaw and pitch).
        if (event.getFrom().getX() != event.getTo().getX()
            || event.getFrom().getY() != event.getTo().getY()
            || event.getFrom().getZ() != event.getTo().getZ()) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onChat(AsyncPlayerChatEvent event) {
        if (loginModule.isLoggedIn(event.getPlayer().getUniqueId())) return;
        if (event.getPlayer().hasPermission("usc.bypass.login")) return;

        // The message is cancelled in both branches; only the reminder text differs.
        event.setCancelled(true);
        if (loginModule.hasAccount(event.getPlayer().getUniqueId())) {
            plugin.getMessageManager().send(event.getPlayer(), "login-required");
        } else {
            plugin.getMessageManager().send(event.getPlayer(), "register-required");
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        if (loginModule.isLoggedIn(event.getPlayer().getUniqueId())) return;
        if (event.getPlayer().hasPermission("usc.bypass.login")) return;

        // The first character (the slash) is dropped and the first word is lower-cased; for
        // example, "/EvraTro:Login secret" gives rawCmd "evratro:login".
        String rawCmd = event.getMessage().substring(1).split(" ")[0].toLowerCase();
        // A namespaced command is reduced to the part after its first colon, so "evratro:login"
        // becomes "login"; a name with no colon is used as is.
        String cmd = rawCmd.contains(":") ? rawCmd.split(":")[1] : rawCmd;
        List<String> allowed = loginModule.getAllowedCommands();

        // Either the bare name or the full namespaced form on the list lets the command through;
        // both are lower case here, so list entries only match if they are lower case too.
        if (!allowed.contains(cmd) && !allowed.contains(rawCmd)) {
            event.setCancelled(true);
            if (loginModule.hasAccount(event.getPlayer().getUniqueId())) {
                plugin.getMessageManager().send(event.getPlayer(), "login-required");
            } else {
                plugin.getMessageManager().send(event.getPlayer(), "register-required");
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInteract(PlayerInteractEvent event) {
        if (loginModule.isLoggedIn(event.getPlayer().getUniqueId())) return;
        if (event.getPlayer().hasPermission("usc.bypass.login")) return;
        // Cancelled outright with no reminder, unlike chat and commands.
        event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPickupItem(PlayerPickupItemEvent event) {
        if (loginModule.isLoggedIn(event.getPlayer().getUniqueId())) return;
        if (event.getPlayer().hasPermission("usc.bypass.login")) return;
        event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDrop(PlayerDropItemEvent event) {
        if (loginModule.isLoggedIn(event.getPlayer().getUniqueId())) return;
        if (event.getPlayer().hasPermission("usc.bypass.login")) return;
        event.setCancelled(true);
    }
}
