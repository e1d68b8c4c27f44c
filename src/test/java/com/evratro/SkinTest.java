/*
 * Checks the /skin command against a local profile service that knows only Notch. An unknown name
 * reports failure and sets no skin, while Notch's skin is set and then shown again by /skin update
 * and by a later /login. /skin clear removes it.
 */
package com.evratro;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.ProfileService;

class SkinTest extends ServerTest {

    private HttpServer profiles;

    @AfterEach
    void stopProfiles() {
        profiles.stop(0);
    }

    @Test
    void setUpdateClearAndBackAfterLogin() throws Exception {
        profiles = ProfileService.start(0, "Notch");
        String base = "http://127.0.0.1:" + profiles.getAddress().getPort();
        start("skins.profile-url", base + "/users/profiles/minecraft/",
                "skins.session-url", base + "/session/minecraft/profile/");
        joinAndRegister("Steve");
        assertHas(run("chat Steve /skin update"), "You have no saved skin to update.");

        assertHas(run("chat Steve /skin set Nobody"), "Fetching the skin...");
        // The fetch runs off the main thread, so its answer only appears after some ticks; waitFor
        // polls for it.
        waitFor("Could not get the skin of Nobody.");
        assertHasNot(server.log, "Steve's skin:");

        run("chat Steve /skin set Notch");
        waitFor("Your skin is now the skin of Notch.");
        // The line is captured whole so the later checks compare the exact same skin text.
        String skin = server.log.stream().filter(line -> line.startsWith("Steve's skin: ey")).findFirst().orElseThrow();
        assertHas(run("chat Steve /skin update"), skin);

        run("quit Steve", "join Steve");
        assertHas(run("chat Steve /login secret"), skin);

        assertHas(run("chat Steve /skin clear"), "Steve's skin: none");
        assertHas(run("chat Steve /skin update"), "You have no saved skin to update.");
    }
}
