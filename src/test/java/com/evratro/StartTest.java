/*
 * Starts the plug-in twice in one folder. The first run must create config.yml and data.yml, greet
 * a new player with the register title, hold back their chat, and take a password and a home. The
 * second run must accept that password and find the home.
 */
package com.evratro;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class StartTest extends ServerTest {

    @Test
    void enablesAnswersAndKeepsDataAcrossARestart() throws Exception {
        start();
        assertTrue(Files.exists(dir.resolve("plugins/EvraTro/config.yml")));
        assertTrue(Files.exists(dir.resolve("plugins/EvraTro/data.yml")));

        run("join Steve 127.0.0.2");
        // The title only appears after a tick, so it is read from tick(1) rather than from the
        // join line's output.
        assertHas(tick(1), "[Steve] title: Welcome! | /register <password>");
        List<String> chat = run("chat Steve hello");
        assertHas(chat, "[Steve] [EvraTro] Register first: /register <password>");
        assertHasNot(chat, "<Steve> hello");
        run("chat Steve /register secret", "chat Steve /sethome base", "stop");

        start();
        run("join Steve");
        assertHas(run("chat Steve /login secret"), "You are logged in.");
        assertHas(run("chat Steve /home base"), "Teleported to home base.");
    }
}
