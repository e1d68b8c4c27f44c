// Stand-in for Bukkit's and Paper's Player: only what EvraTro calls.
package org.bukkit.entity;

import com.destroystokyo.paper.profile.PlayerProfile;

import java.net.InetSocketAddress;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/**
 * Extends Entity and CommandSender, so messages, names and permission checks reach a player
 * directly.
 */
public interface Player extends Entity, CommandSender {

    UUID getUniqueId();

    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    void kickPlayer(String message);

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    void hideTitle();

    void setWalkSpeed(float value);

    boolean isOnline();

    InetSocketAddress getAddress();

    GameMode getGameMode();

    boolean isFlying();

    boolean getAllowFlight();

    boolean isInsideVehicle();

    boolean isOnGround();

    PlayerProfile getPlayerProfile();

    void setPlayerProfile(PlayerProfile profile);
}
