// Stand-in for a player on the stand-in server: what the person would see is printed as a line.
package standin;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class StandInPlayer implements Player {

    private static final class Profile implements PlayerProfile {
        private final Set<ProfileProperty> properties;

        private Profile(Set<ProfileProperty> properties) {
            this.properties = new HashSet<>(properties);
        }

        @Override
        public Set<ProfileProperty> getProperties() {
            return properties;
        }

        @Override
        public void setProperty(ProfileProperty property) {
            removeProperty(property.getName());
            properties.add(property);
        }

        @Override
        public boolean removeProperty(String name) {
            return properties.removeIf(property -> property.getName().equals(name));
        }
    }

    private final StandInServer server;
    private final String name;
    private final UUID id;
    private final InetSocketAddress address;
    private Location location;
    private boolean onGround = true;
    private Set<ProfileProperty> properties = new HashSet<>();

    StandInPlayer(StandInServer server, String name, InetSocketAddress address) {
        this.server = server;
        this.name = name;
        this.address = address;
        // An offline-mode server's id for the name.
        id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        location = server.getSpawnLocation();
    }

    void chat(String text) {
        if (text.startsWith("/")) {
            if (!server.fire(new PlayerCommandPreprocessEvent(this, text)).isCancelled()) {
                server.dispatchCommand(this, text.substring(1));
            }
        } else {
            // As on the server, chat is fired off the main thread; the line waits for it.
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(this, text);
            CompletableFuture.runAsync(() -> server.fire(event)).exceptionally(e -> {
                e.printStackTrace();
                return null;
            }).join();
            if (!event.isCancelled()) server.say("<" + name + "> " + text);
        }
    }

    /** The move happens unless a listener cancels it or moves the player elsewhere. */
    void move(Location to, boolean inAir) {
        Location from = location;
        onGround = !inAir;
        if (!server.fire(new PlayerMoveEvent(this, from, to)).isCancelled() && location == from) location = to;
        sayLocation();
    }

    private void sayLocation() {
        server.say(name + " is at " + location.getWorld().getName() + " " + location.getX() + " " + location.getY() + " " + location.getZ());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public void sendMessage(String message) {
        server.say("[" + name + "] " + StandInServer.strip(message));
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.permits(name, permission);
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    /**
     * Always returns true and fires no PlayerTeleportEvent in this stub, unlike Bukkit, where a
     * cancelled teleport event makes teleport fail and return false.
     */
    @Override
    public boolean teleport(Location destination) {
        location = destination;
        sayLocation();
        return true;
    }

    @Override
    public void kickPlayer(String message) {
        // As on the server, a kick off the main thread is refused, and one on an earlier session does nothing.
        if (Thread.currentThread() != server.mainThread) throw new IllegalStateException("Asynchronous player kick!");
        if (server.getPlayer(name) != this) return;
        server.say(name + " was kicked: " + StandInServer.strip(message));
        server.remove(this);
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        server.say("[" + name + "] title: " + StandInServer.strip(title) + " | " + StandInServer.strip(subtitle));
    }

    /** Nothing is printed: the title just goes away. */
    @Override
    public void hideTitle() {
    }

    /** Nobody walks here: the speed is not kept. */
    @Override
    public void setWalkSpeed(float value) {
    }

    /** As on the server, by the id: the object of an earlier session answers for the player online now. */
    @Override
    public boolean isOnline() {
        return server.getPlayer(id) != null;
    }

    @Override
    public InetSocketAddress getAddress() {
        return address;
    }

    /**
     * Always survival in this stub, unlike Bukkit, which gives the player's current game mode.
     */
    @Override
    public GameMode getGameMode() {
        return GameMode.SURVIVAL;
    }

    /**
     * Fixed at false here, as are getAllowFlight and isInsideVehicle, where Bukkit reports the
     * player's real state.
     */
    @Override
    public boolean isFlying() {
        return false;
    }

    @Override
    public boolean getAllowFlight() {
        return false;
    }

    @Override
    public boolean isInsideVehicle() {
        return false;
    }

    @Override
    public boolean isOnGround() {
        return onGround;
    }

    @Override
    public PlayerProfile getPlayerProfile() {
        return new Profile(properties);
    }

    @Override
    public void setPlayerProfile(PlayerProfile profile) {
        properties = new HashSet<>(profile.getProperties());
        String textures = properties.stream().filter(property -> property.getName().equals("textures"))
                .map(ProfileProperty::getValue).findFirst().orElse("none");
        server.say(name + "'s skin: " + textures);
    }
}
