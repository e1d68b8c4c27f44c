/*
 * Applies the anti-advertising module's per-player state to chat and movement. A muted player's
 * chat is cancelled with a notice. A message the module flags is cancelled and its punishment is
 * queued. A frozen player's moves are cancelled.
 */
package com.evratro.listeners;

import com.evratro.EvraTro;
import com.evratro.modules.AntiAdvertiseModule;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class AntiAdvertiseListener implements Listener {

    private final EvraTro plugin;
    private final AntiAdvertiseModule antiAdvertise;

    public AntiAdvertiseListener(EvraTro plugin) {
        this.plugin = plugin;
        this.antiAdvertise = plugin.getAntiAdvertiseModule();
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        // The mute check comes first, so a muted player's messages are never tested or punished
        // again while the mute lasts.
        if (antiAdvertise.isMuted(player.getUniqueId())) {
            event.setCancelled(true);
            plugin.getMessageManager().send(player, "advertise-muted");
            return;
        }

        // Chat events come off the main thread, so the punishment is handed to it.
        if (antiAdvertise.detectAdvertise(event.getMessage())) {
            event.setCancelled(true);
            // The punishment runs on the next server tick, which is why ProtectionTest reads the
            // mute, freeze, kick or ban lines only after tick(1).
            Bukkit.getScheduler().runTask(plugin, () -> antiAdvertise.punishPlayer(player));
        }
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        // Cancelling the move keeps the player in place; in the test, a frozen move to 1 64 1
        // leaves Steve at 0.5 64.0 0.5.
        if (antiAdvertise.isFrozen(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
        }
    }
}
