/*
 * Checks the anti-bot, anti-advertise and anti-hack modules end to end. Settings are changed
 * through plugin.getConfig() while the server runs, so one test covers several configurations.
 * Timed rules are driven with tick at 20 ticks a second. Each outcome is read from the kick, ban,
 * message or position lines in the output.
 */
package com.evratro;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class ProtectionTest extends ServerTest {

    @Test
    void joinFloodBlacklistsAndProtectionModeComesAndGoes() throws Exception {
        start();
        // Five joins from different addresses pass, and the sixth is kicked for the flood.
        for (int i = 1; i <= 5; i++) run("join Bot" + i + " 127.0.0." + (10 + i));
        assertHas(run("join Bot6 127.0.0.16"), "Bot6 was kicked: Too many joins at once. Try again later.");
        // The second try by Bot6 is refused before the join completes, which shows the
        // blacklisting.
        assertHas(run("join Bot6 127.0.0.16"), "Bot6 could not join: Too many joins at once. Try again later.");

        // One second later, protection mode is still on.
        tick(20);
        assertTrue(plugin.getAntiBotModule().isProtectionMode());
        // A blacklisting of zero seconds is over at once.
        plugin.getConfig().set("anti-bot.blacklist-time", 0);
        // During protection mode, Late is kicked even from a new address. Twenty ticks later the
        // mode is off, and with a zero-second blacklist Late gets in.
        assertHas(run("join Late 127.0.0.17"), "Late was kicked");
        tick(20);
        assertFalse(plugin.getAntiBotModule().isProtectionMode());
        assertHas(run("join Late 127.0.0.17"), "Late joined the game");
    }

    @Test
    void captchaPassesKicksOnAWrongAnswerAndOnSilence() throws Exception {
        // A captcha timeout of 5 seconds is 100 ticks.
        start("anti-bot.captcha-enabled", true, "anti-bot.captcha-timeout", 5);
        // The six-character code is read from the join output with a regex capture group.
        Matcher code = Pattern.compile("code in chat to play: (\\w{6})").matcher(String.join("\n", run("join Steve")));
        assertTrue(code.find());
        // The answer is typed in lower case and still accepted.
        assertHas(run("chat Steve " + code.group(1).toLowerCase()), "[Steve] [EvraTro] Code accepted.");
        run("join Alex");
        run("chat Alex WRONG1");
        assertHas(tick(1), "Alex was kicked: Wrong or missing code.");
        // Back within the time, a player gets the whole time for the new code.
        run("join Bob");
        // Bob waits 50 ticks and rejoins. He is not kicked in the next 99 ticks but is on the
        // 100th, so the 5-second timer restarted at the rejoin, 150 ticks after the first join.
        tick(50);
        run("quit Bob", "join Bob");
        assertHasNot(tick(99), "Bob was kicked");
        assertHas(tick(1), "Bob was kicked: Wrong or missing code.");
        // server.log holds all output, and it confirms that the correct answer kept Steve from
        // ever being kicked.
        assertHasNot(server.log, "Steve was kicked");
    }

    @Test
    void advertsAreCaughtAndPunishedAsConfigured() throws Exception {
        // This sets a custom pattern for invite links, a three-second mute, and a one-second
        // freeze.
        start("anti-advertise.custom-patterns", List.of("discord\\.gg/\\w+"), "anti-advertise.mute-time", 3,
                "anti-advertise.freeze-player", true, "anti-advertise.freeze-time", 1);
        joinAndRegister("Steve");
        // A bare IP address is caught without any custom pattern, so the message never appears as
        // <Steve>.
        assertHasNot(run("chat Steve come to 127.0.0.9 now"), "<Steve>");
        List<String> caught = tick(1);
        assertHas(caught, "You are muted for advertising.");
        assertHas(caught, "You are frozen for advertising.");
        assertHas(run("chat Steve hello"), "You are muted for advertising.");
        // While frozen, the move is undone. After 20 ticks the freeze is over and the same move
        // stands.
        assertHas(run("move Steve 1 64 1"), "Steve is at world 0.5 64.0 0.5");
        tick(20);
        assertHas(run("move Steve 1 64 1"), "Steve is at world 1.0 64.0 1.0");
        // The total is 61 ticks, just past the three-second mute of 60 ticks, so chat passes
        // again.
        tick(40);
        assertHas(run("chat Steve hello"), "<Steve> hello");

        // Punishment names are matched regardless of case, so kick, BAN and WARN all work. A
        // domain typed in capitals is caught too.
        plugin.getConfig().set("anti-advertise.punishment", "kick");
        run("chat Steve see PLAY.example.net");
        assertHas(tick(1), "Steve was kicked: Advertising is not allowed here.");
        plugin.getConfig().set("anti-advertise.punishment", "BAN");
        joinAndRegister("Alex");
        run("chat Alex discord.gg/abc");
        assertHas(tick(1), "Alex was banned: Advertising");
        // The ban still holds when Alex tries to join again.
        assertHas(run("join Alex"), "Alex could not join: Advertising");
        plugin.getConfig().set("anti-advertise.punishment", "WARN");
        joinAndRegister("Bob");
        // The custom pattern also matches a different case, and WARN only sends the notice, so
        // later chat goes through.
        run("chat Bob Discord.GG/xyz");
        List<String> warned = tick(1);
        assertHas(warned, "[Bob] [EvraTro] Advertising is not allowed here.");
        assertHasNot(warned, "was kicked");
        assertHas(run("chat Bob hello there"), "<Bob> hello there");
    }

    @Test
    void speedFlyAndReachAreWarnedThenPunished() throws Exception {
        // Three violations lead to a punishment.
        start("anti-hack.violations-before-punishment", 3);
        joinAndRegister("Steve");
        joinAndRegister("Alex");
        // A 2.5-block step on x is flagged as speed and undone to the clean position at spawn.
        List<String> speed = run("move Steve 3 64 0.5");
        assertHas(speed, "[Steve] [EvraTro] Suspicious movement detected.");
        assertHas(speed, "Steve is at world 0.5 64.0 0.5");
        // A one-block step up is clean and becomes the new clean position.
        assertHas(run("move Steve 1 65 0.5"), "Steve is at world 1.0 65.0 0.5");
        // The air flag leaves Steve off the ground, so the rise to 66 is flagged, the second
        // violation, and 66 never appears.
        List<String> fly = run("move Steve 1 66 0.5 air");
        assertHas(fly, "Suspicious movement detected.");
        assertHasNot(fly, "66.0");
        // The players stand close together, so this hit counts no violation.
        assertHas(run("hit Steve Alex"), "Steve hits Alex");

        plugin.getConfig().set("anti-hack.detect-speed", false);
        run("move Alex 20 64 0.5");
        // With speed detection off, Alex moved 19.5 blocks unchecked. The hit from that distance
        // is cancelled with no message, and as Steve's third violation it kicks him on the next
        // tick.
        List<String> far = run("hit Steve Alex");
        assertHasNot(far, "Steve hits Alex");
        assertHasNot(far, "Suspicious");
        assertHas(tick(1), "Steve was kicked: Hacked client detected.");

        plugin.getConfig().set("anti-hack.detect-speed", true);
        plugin.getConfig().set("anti-hack.punishment", "BAN");
        // Three 10-block jumps are three speed violations for Alex, which reaches the limit. He is
        // banned with the check name in the reason.
        run("move Alex 30 64 0.5", "move Alex 40 64 0.5", "move Alex 50 64 0.5");
        assertHas(tick(1), "Alex was banned: Hacked client: Speed");
        assertHas(run("join Alex"), "Alex could not join");
    }
}
