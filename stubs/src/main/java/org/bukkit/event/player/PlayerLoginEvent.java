// Stand-in for Bukkit's PlayerLoginEvent, with Paper's disallow(Result, Component).
package org.bukkit.event.player;

import java.net.InetAddress;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

public class PlayerLoginEvent extends PlayerEvent {

    /**
     * Only two results here; Bukkit also has KICK_FULL, KICK_WHITELIST and KICK_OTHER.
     */
    public enum Result { ALLOWED, KICK_BANNED }

    private final InetAddress address;
    private Result result = Result.ALLOWED;
    private Component message;

    public PlayerLoginEvent(Player player, InetAddress address) {
        super(player);
        this.address = address;
    }

    public InetAddress getAddress() {
        return address;
    }

    public void disallow(Result result, Component message) {
        this.result = result;
        this.message = message;
    }

    public Result getResult() {
        return result;
    }

    public Component kickMessage() {
        return message;
    }
}
