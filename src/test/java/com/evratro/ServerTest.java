package com.evratro;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Runs the plug-in from target/classes in the stand-in server, in a folder of its own. */
abstract class ServerTest {

    @TempDir
    Path dir;
    StandInServer server;
    EvraTro plugin;

    /** Starts the server, with config.yml changed at the given paths first: path, value, path, value... */
    void start(Object... settings) throws Exception {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File("src/main/resources/config.yml"));
        for (int i = 0; i < settings.length; i += 2) config.set((String) settings[i], settings[i + 1]);
        config.save(dir.resolve("plugins/EvraTro/config.yml").toFile());
        server = new StandInServer(dir.toFile());
        plugin = (EvraTro) server.load(new File("target/classes").toURI().toURL());
    }

    /** Runs console lines and returns what they printed. */
    List<String> run(String... lines) {
        int from = server.log.size();
        for (String line : lines) server.line(line);
        return List.copyOf(server.log.subList(from, server.log.size()));
    }

    List<String> tick(int ticks) {
        int from = server.log.size();
        for (int i = 0; i < ticks; i++) server.tick();
        return List.copyOf(server.log.subList(from, server.log.size()));
    }

    /** Ticks until a line holds the text, for work done off the main thread. */
    void waitFor(String text) throws InterruptedException {
        for (int i = 0; i < 500 && server.log.stream().noneMatch(line -> line.contains(text)); i++) {
            Thread.sleep(10);
            server.tick();
        }
        assertHas(server.log, text);
    }

    void joinAndRegister(String name) {
        run("join " + name, "chat " + name + " /register secret");
    }

    static void assertHas(List<String> lines, String text) {
        assertTrue(lines.stream().anyMatch(line -> line.contains(text)), () -> "no \"" + text + "\" in " + lines);
    }

    static void assertHasNot(List<String> lines, String text) {
        assertFalse(lines.stream().anyMatch(line -> line.contains(text)), () -> "\"" + text + "\" in " + lines);
    }
}
