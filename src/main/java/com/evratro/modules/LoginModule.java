/*
 * Gates players behind a password login tracked in memory per UUID. onJoin and logout freeze
 * walking and start two tasks: a kick timer and a repeating title prompt. A successful register or
 * password login runs the private login step. That step marks the UUID logged in, clears failed
 * attempts, cancels both tasks and restores walking. Passwords are hashed with the configured
 * algorithm and stored through the data manager, and onQuit and shutdown cancel the scheduled
 * tasks.
 */
package com.evratro.modules;

import com.evratro.EvraTro;
import com.evratro.utils.HashUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class LoginModule {

    private final EvraTro plugin;
    /**
     * Only this set decides isLoggedIn, and onJoin removes the UUID, so each join starts logged
     * out.
     */
    private final Set<UUID> loggedIn = new HashSet<>();
    /**
     * Counts failed passwords per UUID. Only a successful login or onQuit clears it.
     */
    private final Map<UUID, Integer> loginAttempts = new HashMap<>();
    /**
     * These maps hold at most one task per UUID, because each start method cancels any previous
     * task before storing the new one.
     */
    private final Map<UUID, BukkitTask> timeoutTasks = new HashMap<>();
    private final Map<UUID, BukkitTask> titleTasks = new HashMap<>();

    public LoginModule(EvraTro plugin) {
        this.plugin = plugin;
    }

    public void init() {
        plugin.getLogger().info("Login module initialized.");
    }

    public void shutdown() {
        timeoutTasks.values().forEach(BukkitTask::cancel);
        titleTasks.values().forEach(BukkitTask::cancel);
        timeoutTasks.clear();
        titleTasks.clear();
    }

    public boolean isLoggedIn(UUID uuid) {
        return loggedIn.contains(uuid);
    }

    public boolean hasAccount(UUID uuid) {
        return plugin.getDataManager().hasAccount(uuid);
    }

    public boolean register(Player player, String password) {
        UUID uuid = player.getUniqueId();
        if (hasAccount(uuid)) return false;

        String algorithm = plugin.getConfigManager().getString("login.hash-algorithm", "SHA-256");
        // Dashes are stripped before hashing, so the default SHA-256 is passed as SHA256. login
        // and changePassword strip the same way so that the stored hashes compare.
        String hash = HashUtil.hash(password, algorithm.replace("-", ""));
        plugin.getDataManager().setPassword(uuid, hash);
        // A new registration is logged in at once.
        login(player);
        return true;
    }

    public boolean login(Player player, String password) {
        UUID uuid = player.getUniqueId();
        if (!hasAccount(uuid)) return false;

        String storedHash = plugin.getDataManager().getPassword(uuid);
        String algorithm = plugin.getConfigManager().getString("login.hash-algorithm", "SHA-256");

        if (HashUtil.matches(password, algorithm.replace("-", ""), storedHash)) {
            login(player);
            return true;
        } else {
            // Failures accumulate across calls. With the default max-attempts of 5, the fifth
            // wrong password kicks the player, and every later failure kicks again until the count
            // is cleared.
            int attempts = loginAttempts.getOrDefault(uuid, 0) + 1;
            loginAttempts.put(uuid, attempts);
            int maxAttempts = plugin.getConfigManager().getInt("login.max-attempts", 5);
            if (attempts >= maxAttempts) {
                player.kickPlayer("§cToo many failed login attempts!");
            }
            return false;
        }
    }

    private void login(Player player) {
        UUID uuid = player.getUniqueId();
        loggedIn.add(uuid);
        loginAttempts.remove(uuid);
        cancelTimeout(uuid);
        cancelTitleTask(uuid);
        player.hideTitle();
        // Undoes the 0 walk speed set by onJoin and logout.
        player.setWalkSpeed(0.2f);
    }

    public boolean changePassword(Player player, String oldPass, String newPass) {
        UUID uuid = player.getUniqueId();
        String storedHash = plugin.getDataManager().getPassword(uuid);
        String algorithm = plugin.getConfigManager().getString("login.hash-algorithm", "SHA-256");

        if (!HashUtil.matches(oldPass, algorithm.replace("-", ""), storedHash)) {
            return false;
        }

        plugin.getDataManager().setPassword(uuid, HashUtil.hash(newPass, algorithm.replace("-", "")));
        return true;
    }

    public void logout(Player player) {
        UUID uuid = player.getUniqueId();
        loggedIn.remove(uuid);
        startTimeout(player);
        startTitleTask(player);
        // A walk speed of 0 keeps the player from walking until the login step resets it.
        player.setWalkSpeed(0f);
    }

    public void onJoin(Player player) {
        UUID uuid = player.getUniqueId();
        loggedIn.remove(uuid);
        player.setWalkSpeed(0f);
        startTimeout(player);
        startTitleTask(player);
    }

    public void onQuit(Player player) {
        UUID uuid = player.getUniqueId();
        loggedIn.remove(uuid);
        loginAttempts.remove(uuid);
        cancelTimeout(uuid);
        cancelTitleTask(uuid);
        player.setWalkSpeed(0.2f);
    }

    private void startTimeout(Player player) {
        UUID uuid = player.getUniqueId();
        cancelTimeout(uuid);

        int timeout = plugin.getConfigManager().getInt("login.timeout", 60);
        // The delay is in ticks at 20 per second, so the default 60 seconds becomes 1200 ticks.
        // When it fires, the task kicks only a player who is still online and not logged in, then
        // removes its own map entry.
        BukkitTask task = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!isLoggedIn(uuid) && player.isOnline()) {
                player.kickPlayer(plugin.getMessageManager().getRawNoPrefix("login-timeout"));
            }
            timeoutTasks.remove(uuid);
        }, timeout * 20L);

        timeoutTasks.put(uuid, task);
    }

    private void startTitleTask(Player player) {
        UUID uuid = player.getUniqueId();
        cancelTitleTask(uuid);

        // Runs at once and then every 60 ticks (3 seconds). It picks the login or register titles
        // by whether an account exists, and cancels itself once the player is logged in.
        BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // An offline player is skipped, but the task keeps repeating until cancelTitleTask
            // removes it.
            if (!player.isOnline()) return;
            if (isLoggedIn(uuid)) {
                cancelTitleTask(uuid);
                return;
            }
            if (hasAccount(uuid)) {
                plugin.getMessageManager().sendTitle(player, "title-login", "subtitle-login");
            } else {
                plugin.getMessageManager().sendTitle(player, "title-register", "subtitle-register");
            }
        }, 0L, 60L);

        titleTasks.put(uuid, task);
    }

    private void cancelTimeout(UUID uuid) {
        // Removing before cancelling keeps cancelled tasks out of the map. An absent entry does
        // nothing.
        BukkitTask task = timeoutTasks.remove(uuid);
        if (task != null) task.cancel();
    }

    private void cancelTitleTask(UUID uuid) {
        BukkitTask task = titleTasks.remove(uuid);
        if (task != null) task.cancel();
    }

    public List<String> getAllowedCommands() {
        // Read directly from the plugin config rather than through the config manager used
        // elsewhere.
        return plugin.getConfig().getStringList("login.allowed-commands-before-login");
    }
}
