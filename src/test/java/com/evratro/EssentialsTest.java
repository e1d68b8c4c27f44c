/*
 * Exercises homes, spawn, warps and teleports through chat commands. Each teleport's result is
 * read from the "X is at world x y z" line that the scripted server prints. Spawn and warps are
 * written into data.yml before start, because the plug-in only reads them. The second test
 * restarts the server to pick up a spawn added between runs.
 */
package com.evratro;

import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.bukkit.Bukkit;

import org.junit.jupiter.api.Test;

class EssentialsTest extends ServerTest {

    @Test
    void homesKeepTheirLimitOverwriteAndCooldown() throws Exception {
        // The limit is two homes with a 30-second home cooldown. /sethome with no name stores a
        // home called home, as the later list shows, so home and mine fill the limit.
        start("essentials.max-homes", 2, "essentials.cooldowns.home", 30);
        joinAndRegister("Steve");
        assertHas(run("chat Steve /home"), "You have no home called any.");
        run("chat Steve /sethome", "move Steve 1 64 1", "chat Steve /sethome mine");
        assertHas(run("chat Steve /sethome third"), "You have reached the most homes you may set.");
        run("move Steve 1.5 64 1");
        // Overwriting an existing name is allowed at the limit, and it moves mine to 1.5 64 1.
        assertHas(run("chat Steve /sethome mine"), "Home mine is set.");
        assertHas(run("chat Steve /home list"), "Your homes: home, mine");
        assertHas(run("chat Steve /home nowhere"), "You have no home called nowhere.");
        // home was set before any move, so it sits at 0.5 64.0 0.5. This use starts the 30-second
        // cooldown that blocks the next /home.
        assertHas(run("chat Steve /home home"), "Steve is at world 0.5 64.0 0.5");
        assertHas(run("chat Steve /home mine"), "Wait 30 seconds before using this again.");
        // Clearing the cooldown stands in for waiting the 600 ticks that 30 seconds would take.
        plugin.getEssentialsModule().getCooldownManager().clearCooldown("home", Bukkit.getPlayer("Steve").getUniqueId());
        assertHas(run("chat Steve /home mine"), "Steve is at world 1.5 64.0 1.0");
    }

    @Test
    void spawnAndWarpsComeFromDataYml() throws Exception {
        Files.createDirectories(dir.resolve("plugins/EvraTro"));
        // The file must exist before start, because DataManager loads it only when it is
        // constructed.
        Files.writeString(dir.resolve("plugins/EvraTro/data.yml"), "warps:\n  market: {world: world, x: 100, y: 65, z: -20}\n");
        start();
        joinAndRegister("Steve");
        run("move Steve 1 64 1");
        // With no spawn key in the file, /spawn still sends Steve to 0.5 64.0 0.5.
        assertHas(run("chat Steve /spawn"), "Steve is at world 0.5 64.0 0.5");
        assertHas(run("chat Steve /warp"), "Warps: market");
        assertHas(run("chat Steve /warp market"), "Steve is at world 100.0 65.0 -20.0");
        assertHas(run("chat Steve /warp nowhere"), "There is no warp called nowhere.");
        run("stop");

        // Appending keeps the warps entry and the account saved in the first run. That is why
        // /login secret works after the restart, which also reads the new spawn.
        Files.writeString(dir.resolve("plugins/EvraTro/data.yml"), "spawn: {world: world, x: 10, y: 70, z: 10}\n",
                StandardOpenOption.APPEND);
        start();
        run("join Steve", "chat Steve /login secret");
        assertHas(run("chat Steve /spawn"), "Steve is at world 10.0 70.0 10.0");
    }

    @Test
    void teleportsRequestsAndVanillaHandOff() throws Exception {
        start();
        joinAndRegister("Steve");
        joinAndRegister("Alex");
        // op gives Steve the permissions that Alex lacks, so only Steve may use /tp below.
        run("op Steve", "move Alex 1 64 1");
        assertHas(run("chat Alex /tp Steve"), "You do not have permission to do that.");
        assertHas(run("chat Steve /tp Alex"), "Steve is at world 1.0 64.0 1.0");
        run("move Steve 1.5 64 1");
        assertHas(run("chat Steve /tp Alex Steve"), "Alex is at world 1.5 64.0 1.0");
        // From the console with two names, Steve is sent to Alex and is told so.
        assertHas(run("console tp Steve Alex"), "[Steve] [EvraTro] Teleported to Alex.");
        // Coordinates and unknown names are passed to the built-in minecraft:tp command instead of
        // being handled here.
        assertHas(run("chat Steve /tp 5 70 5"), "The server runs /minecraft:tp 5 70 5 for Steve");
        assertHas(run("chat Steve /tp Nobody"), "The server runs /minecraft:tp Nobody for Steve");

        assertHas(run("chat Alex /tpa Nobody"), "That player is not online.");
        assertHas(run("chat Steve /tpaccept"), "You have no teleport request.");
        run("move Steve 2 64 1");
        List<String> request = run("chat Alex /tpa Steve");
        assertHas(request, "[Alex] [EvraTro] Teleport request sent to Steve.");
        assertHas(request, "[Steve] [EvraTro] Alex wants to teleport to you.");
        List<String> accepted = run("chat Steve /tpaccept");
        // Accepting moves the requester Alex to Steve at 2.0 64.0 1.0, and the request is then
        // used up.
        assertHas(accepted, "Alex is at world 2.0 64.0 1.0");
        assertHas(accepted, "[Steve] [EvraTro] Teleport request accepted.");
        assertHas(run("chat Steve /tpaccept"), "You have no teleport request.");
    }
}
