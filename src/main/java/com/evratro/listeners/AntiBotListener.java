/*
 * Checks players against the anti-bot module at three points. At login, an address that is still
 * on the module's blacklist is refused with a banned result. At join, the module counts and judges
 * the player, and a refused player is kicked. While a captcha is pending, the player's chat is
 * swallowed and treated as the answer. The bypass permission skips the login and join checks, but
 * the chat path looks only at whether a captcha is pending.
 */
package com.evratro.listeners;

import com.evratro.EvraTro;
import com.evratro.modules.AntiBotModule;

import java.net.InetAddress;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;

public class AntiBotListener implements Listener {

    private final EvraTro plugin;
    private final AntiBotModule antiBot;

    public AntiBotListener(EvraTro plugin) {
        this.plugin = plugin;
        this.antiBot = plugin.getAntiBotModule();
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onLogin(PlayerLoginEvent event) {
        if (event.getPlayer().hasPermission("usc.bypass.antibot")) return;

        InetAddress address = event.getAddress();
        // A missing address gives a null ip, and the blacklist lookup is then skipped, so the
        // login goes ahead.
        String ip = address != null ? address.getHostAddress() : null;
        if (ip != null && antiBot.isBlacklisted(ip)) {
            event.disallow(PlayerLoginEvent.Result.KICK_BANNED,
                    LegacyComponentSerializer.legacyAmpersand()
                            .deserialize(plugin.getMessageManager().getRawNoPrefix("bot-detected")));
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onJoin(PlayerJoinEvent event) {
        if (event.getPlayer().hasPermission("usc.bypass.antibot")) return;

        // handleJoin counts this join toward the per-second rate, may blacklist the IP, and starts
        // a captcha when that option is enabled.
        boolean allowed = antiBot.handleJoin(event.getPlayer());
        if (!allowed) {
            event.getPlayer().kickPlayer(plugin.getMessageManager().getRawNoPrefix("bot-detected"));
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onChat(AsyncPlayerChatEvent event) {
        if (!antiBot.hasPendingCaptcha(event.getPlayer().getUniqueId())) return;

        // Cancelling before verifying keeps the typed answer out of public chat, whether it is
        // right or wrong.
        event.setCancelled(true);
        boolean verified = antiBot.verifyCaptcha(event.getPlayer(), event.getMessage());
        // A wrong answer leaves the captcha pending in the module; the kick is what ends the
        // attempt.
        if (verified) {
            plugin.getMessageManager().send(event.getPlayer(), "bot-captcha-success");
        } else {
            // Chat events come off the main thread, so the kick is handed to it.
            Bukkit.getScheduler().runTask(plugin,
                    () -> event.getPlayer().kickPlayer(plugin.getMessageManager().getRawNoPrefix("bot-captcha-failed")));
        }
    }
}
