package com.evratro.utils;

import com.evratro.EvraTro;

import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Sends the texts under messages: in config.yml. Placeholders are written %name%, and &amp; colour
 * codes are turned into the section sign the client reads.
 */
public class MessageManager {

    private final EvraTro plugin;

    public MessageManager(EvraTro plugin) {
        this.plugin = plugin;
    }

    public void send(CommandSender sender, String key) {
        sender.sendMessage(getRaw(key));
    }

    public void send(CommandSender sender, String key, Map<String, String> placeholders) {
        String message = getRaw(key);
        for (Map.Entry<String, String> placeholder : placeholders.entrySet()) {
            message = message.replace("%" + placeholder.getKey() + "%", placeholder.getValue());
        }
        sender.sendMessage(message);
    }

    public String getRaw(String key) {
        return colorize(plugin.getConfigManager().getString("messages.prefix", "") + text(key));
    }

    public String getRawNoPrefix(String key) {
        return colorize(text(key));
    }

    public String colorize(String text) {
        return text.replaceAll("&([0-9a-fk-orA-FK-OR])", "§$1");
    }

    public void sendTitle(Player player, String titleKey, String subtitleKey) {
        player.sendTitle(getRawNoPrefix(titleKey), getRawNoPrefix(subtitleKey), 10, 70, 20);
    }

    // A key with no text is sent as the key itself, so a missing message shows which one it is.
    private String text(String key) {
        return plugin.getConfigManager().getString("messages." + key, key);
    }
}
