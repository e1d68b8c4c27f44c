/*
 * Feeds every move, every player-on-player hit, and every join and quit into the anti-hack module,
 * which keys its state by UUID. A join or a clean move records a location, a quit drops the
 * record, and a flagged move or hit is undone.
 */
package com.evratro.listeners;

import com.evratro.EvraTro;
import com.evratro.modules.AntiHackModule;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class AntiHackListener implements Listener {

    private final AntiHackModule antiHack;

    public AntiHackListener(EvraTro plugin) {
        this.antiHack = plugin.getAntiHackModule();
    }

    /**
     * A flagged move sends the player back to the last clean location, or is cancelled when none is
     * known. A clean move is tracked.
     */
    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        // The || stops early, so the fly check runs only for a move the speed check did not flag.
        if (antiHack.checkSpeedHack(player, event.getFrom(), event.getTo())
                || antiHack.checkFlyHack(player, event.getFrom(), event.getTo())) {
            Location last = antiHack.getLastLocation(player.getUniqueId());
            if (last != null) {
                // Teleporting puts the player at the last recorded clean location, not just back
                // one step. In the test, a jump from 0.5 to 3 on x sends Steve back to 0.5 64.0
                // 0.5.
                player.teleport(last);
            } else {
                event.setCancelled(true);
            }
        } else {
            antiHack.trackLocation(player);
        }
    }

    @EventHandler
    public void onHit(EntityDamageByEntityEvent event) {
        // The pattern variables bind only when both the damager and the victim are players, and
        // checkKillAura is called only in that case.
        if (event.getDamager() instanceof Player attacker && event.getEntity() instanceof Player target
                && antiHack.checkKillAura(attacker, target)) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Recording the location on join gives the first flagged move a place to return to, so it
        // is not merely cancelled.
        antiHack.trackLocation(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        antiHack.removePlayer(event.getPlayer().getUniqueId());
    }
}
