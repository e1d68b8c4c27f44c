/*
 * Turns a player name into signed skin textures in two HTTP requests off the main thread. The
 * first request maps the name to a profile id, and the second reads that profile's properties. The
 * result is then handled on the main thread: it is saved through DataManager and set on the live
 * profile. originalTextures keeps each player's first textures, so clearSkin can undo any number
 * of changes in one step.
 */
package com.evratro.modules;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;
import com.evratro.EvraTro;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Looks up another player's skin at the profile service and puts it on a player's profile. The
 * chosen skin is kept in data.yml and put back by applySavedSkin.
 */
public class SkinModule {

    private final EvraTro plugin;
    // The textures each player's profile had before the first change, empty when it had none.
    private final Map<UUID, Optional<ProfileProperty>> originalTextures = new HashMap<>();

    public SkinModule(EvraTro plugin) {
        this.plugin = plugin;
    }

    /**
     * The look-ups run off the main thread. The result is applied on the main thread, and an
     * unknown name or a failed look-up runs onFailure and changes nothing.
     */
    public void fetchAndApplySkin(Player player, String name, Runnable onSuccess, Runnable onFailure) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            ProfileProperty textures = fetchTextures(name);
            // Profile changes and the data file are handled on the main thread, so the result is
            // carried back there. A null textures value stands for every kind of failed look-up.
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (textures == null) {
                    onFailure.run();
                    return;
                }
                // The skin is saved before it is applied, so applySavedSkin can later put the same
                // property back.
                plugin.getDataManager().setSkin(player.getUniqueId(), textures);
                applySkin(player, textures);
                onSuccess.run();
            });
        });
    }

    public void applySavedSkin(Player player) {
        ProfileProperty textures = plugin.getDataManager().getSkin(player.getUniqueId());
        if (textures != null) applySkin(player, textures);
    }

    public void clearSkin(Player player) {
        plugin.getDataManager().removeSkin(player.getUniqueId());
        // remove gives null when applySkin never ran for this player since the module was created,
        // and then the profile is left alone. A present Optional restores the first textures, and
        // an empty one deletes the textures property.
        Optional<ProfileProperty> original = originalTextures.remove(player.getUniqueId());
        if (original == null) return;
        PlayerProfile profile = player.getPlayerProfile();
        original.ifPresentOrElse(profile::setProperty, () -> profile.removeProperty("textures"));
        player.setPlayerProfile(profile);
    }

    private void applySkin(Player player, ProfileProperty textures) {
        PlayerProfile profile = player.getPlayerProfile();
        // computeIfAbsent records the textures only on the first change, so later skins never
        // overwrite the remembered original. The lambda runs before setProperty, while the profile
        // still holds the old value.
        originalTextures.computeIfAbsent(player.getUniqueId(), uuid -> profile.getProperties().stream()
                .filter(property -> property.getName().equals("textures")).findFirst());
        profile.setProperty(textures);
        // The edited profile is set back on the player so that the change takes effect.
        player.setPlayerProfile(profile);
    }

    private ProfileProperty fetchTextures(String name) {
        try {
            // The configured profile URL is joined directly with the name. The session URL is
            // joined with the id and ?unsigned=false, which asks the service for a signature along
            // with the value. Both settings fall back to the public profile service.
            String id = getJson(plugin.getConfigManager().getString("skins.profile-url",
                    "https://api.mojang.com/users/profiles/minecraft/") + name).get("id").getAsString();
            JsonObject profile = getJson(plugin.getConfigManager().getString("skins.session-url",
                    "https://sessionserver.mojang.com/session/minecraft/profile/") + id + "?unsigned=false");
            // Only the first property named textures is used. A profile without one leaves the
            // loop and returns null. A missing field or array causes a RuntimeException, which the
            // catch below also turns into null.
            for (JsonElement element : profile.getAsJsonArray("properties")) {
                JsonObject property = element.getAsJsonObject();
                if (property.get("name").getAsString().equals("textures")) {
                    return new ProfileProperty("textures", property.get("value").getAsString(),
                            property.get("signature").getAsString());
                }
            }
        } catch (IOException | RuntimeException e) {
            plugin.getLogger().warning("Skin look-up for " + name + " failed: " + e);
        }
        return null;
    }

    private JsonObject getJson(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Each of the two requests may wait five seconds to connect and five more to read, so one
        // look-up can take about twenty seconds before it fails.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        // An error status makes getInputStream throw IOException, and a body that is not a JSON
        // object makes getAsJsonObject throw; fetchTextures turns both into null.
        try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
