/*
 * Runs the login flow end to end on the scripted server from ServerTest. run feeds lines such as
 * join, chat and move and returns the output lines they produce. tick advances the server, and
 * assertHas and assertHasNot search that output. start takes optional pairs of config path and
 * value, which set the limits each test needs.
 */
package com.evratro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.junit.jupiter.api.Test;

class AccountTest extends ServerTest {

    @Test
    void registerLoginLogoutAndChangePassword() throws Exception {
        start();
        run("join Steve");
        assertHas(run("chat Steve /register"), "Usage: /register <password>");
        assertHas(run("chat Steve /register secret"), "You are registered and logged in.");
        assertHas(run("chat Steve /register again"), "You already have an account.");
        assertHas(run("chat Steve /logout"), "You are logged out.");
        assertHas(run("chat Steve /login wrong"), "Wrong password.");
        assertHas(run("chat Steve /login secret"), "You are logged in.");

        assertHas(run("chat Steve /changepassword wrong newer"), "Wrong password.");
        assertHas(run("chat Steve /changepassword secret newer"), "Your password is changed.");
        // Quitting and rejoining drops the login. The next tick shows the welcome-back title,
        // plain chat is blocked until /login, and the old password no longer works.
        run("quit Steve", "join Steve");
        assertHas(tick(1), "title: Welcome back! | /login <password>");
        assertHas(run("chat Steve hi"), "Log in first");
        assertHas(run("chat Steve /login secret"), "Wrong password.");
        assertHas(run("chat Steve /login newer"), "You are logged in.");

        // Passwords are salted; one kept as a bare digest still logs in.
        joinAndRegister("Alex");
        joinAndRegister("Bob");
        // joinAndRegister uses the password secret, as the later /login secret shows. Different
        // stored strings for the same password show that each hash gets its own salt.
        UUID alex = Bukkit.getPlayer("Alex").getUniqueId();
        assertNotEquals(plugin.getDataManager().getPassword(alex),
                plugin.getDataManager().getPassword(Bukkit.getPlayer("Bob").getUniqueId()));
        // This stored value has no $, so HashUtil.matches takes the plain-digest branch, and the
        // test expects secret to log in against it.
        plugin.getDataManager().setPassword(alex, "2bb1b87d13acad6621975845e70f331de99e587ba9d7a8235e210fccde5a0411");
        run("chat Alex /logout");
        assertHas(run("chat Alex /login secret"), "You are logged in.");
    }

    @Test
    void tooManyWrongPasswordsKick() throws Exception {
        // With max-attempts at 2, the first wrong password only fails, and the second one kicks.
        start("login.max-attempts", 2);
        joinAndRegister("Steve");
        run("quit Steve", "join Steve");
        assertHasNot(run("chat Steve /login one"), "was kicked");
        assertHas(run("chat Steve /login two"), "Steve was kicked: Too many failed login attempts!");
    }

    @Test
    void guardBlocksAllButAllowedCommandsUntilLoginThenTimesOut() throws Exception {
        start("login.timeout", 10);
        run("join Steve");
        // The move is undone back to 0.5 64 0.5, the chat is swallowed, and /spawn is blocked,
        // including its namespaced form /evratro:spawn.
        List<String> blocked = run("move Steve 1 64 1", "chat Steve hi", "chat Steve /spawn", "chat Steve /evratro:spawn");
        assertHas(blocked, "Steve is at world 0.5 64.0 0.5");
        assertHasNot(blocked, "<Steve> hi");
        assertHasNot(blocked, "Teleported to spawn.");
        Player steve = Bukkit.getPlayer("Steve");
        assertTrue(server.fire(new PlayerInteractEvent(steve)).isCancelled());
        assertTrue(server.fire(new PlayerPickupItemEvent(steve)).isCancelled());
        assertTrue(server.fire(new PlayerDropItemEvent(steve)).isCancelled());

        // The title is shown at once, then every three seconds; the kick comes at ten.
        assertEquals(4, tick(190).stream().filter(line -> line.contains("title:")).count());
        assertHas(tick(10), "Steve was kicked: You took too long to log in.");

        run("join Steve");
        // A namespaced label in mixed case still reaches the register command.
        assertHas(run("chat Steve /EvraTro:Register secret"), "You are registered and logged in.");
        assertHas(run("chat Steve hi"), "<Steve> hi");
        assertFalse(server.fire(new PlayerInteractEvent(Bukkit.getPlayer("Steve"))).isCancelled());
        // Another 200 ticks pass the ten-second mark without a kick, so logging in stops the
        // timeout.
        assertHasNot(tick(200), "was kicked");
    }
}
