/*
 * At enable the plug-in builds its shared objects in a fixed order. The default config comes
 * first, then the three managers, then the six modules, and only then the command executors and
 * listeners, which reach everything through the getters below. The order matters because a
 * listener such as AntiAdvertiseListener copies a module reference in its constructor, so creating
 * it before the modules would store null. At disable only the login and anti-bot modules are shut
 * down; the other modules get no call.
 */
package com.evratro;

import com.evratro.commands.ChangePasswordCommand;
import com.evratro.commands.HomeCommand;
import com.evratro.commands.LoginCommand;
import com.evratro.commands.LogoutCommand;
import com.evratro.commands.RegisterCommand;
import com.evratro.commands.SetHomeCommand;
import com.evratro.commands.SkinCommand;
import com.evratro.commands.SpawnCommand;
import com.evratro.commands.TpAcceptCommand;
import com.evratro.commands.TpCommand;
import com.evratro.commands.TpaCommand;
import com.evratro.commands.WarpCommand;
import com.evratro.listeners.AntiAdvertiseListener;
import com.evratro.listeners.AntiBotListener;
import com.evratro.listeners.AntiHackListener;
import com.evratro.listeners.LoginListener;
import com.evratro.modules.AntiAdvertiseModule;
import com.evratro.modules.AntiBotModule;
import com.evratro.modules.AntiHackModule;
import com.evratro.modules.EssentialsModule;
import com.evratro.modules.LoginModule;
import com.evratro.modules.SkinModule;
import com.evratro.utils.ConfigManager;
import com.evratro.utils.DataManager;
import com.evratro.utils.MessageManager;

import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandExecutor;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in: creates the managers and modules, and connects the commands and listeners to the
 * server.
 */
public class EvraTro extends JavaPlugin {

    /**
     * Each field is null until onEnable assigns it, and it stays null if onEnable stops before
     * reaching it; the getters below return these fields as they are.
     */
    private ConfigManager configManager;
    private MessageManager messageManager;
    private DataManager dataManager;
    private LoginModule loginModule;
    private EssentialsModule essentialsModule;
    private SkinModule skinModule;
    private AntiBotModule antiBotModule;
    private AntiAdvertiseModule antiAdvertiseModule;
    private AntiHackModule antiHackModule;

    @Override
    public void onEnable() {
        // saveDefaultConfig writes the bundled config.yml only when the data folder has none, so
        // edits a server owner made are kept, and ConfigManager reads it afterwards.
        saveDefaultConfig();
        // The managers are created before any module, command or listener, so that those objects
        // find them set when they call the getters.
        configManager = new ConfigManager(this);
        messageManager = new MessageManager(this);
        dataManager = new DataManager(this);

        // All six modules are constructed before any init runs; SkinModule gets no init call here.
        loginModule = new LoginModule(this);
        essentialsModule = new EssentialsModule(this);
        skinModule = new SkinModule(this);
        antiBotModule = new AntiBotModule(this);
        antiAdvertiseModule = new AntiAdvertiseModule(this);
        antiHackModule = new AntiHackModule(this);
        loginModule.init();
        essentialsModule.init();
        antiBotModule.init();
        antiAdvertiseModule.init();
        antiHackModule.init();

        // Each key must be a command name the plug-in declares, since getCommand looks the name up
        // among those. Map.ofEntries rejects duplicate keys with an exception, so a command can't
        // be wired twice by mistake.
        Map<String, CommandExecutor> commands = Map.ofEntries(
                Map.entry("register", new RegisterCommand(this)),
                Map.entry("login", new LoginCommand(this)),
                Map.entry("logout", new LogoutCommand(this)),
                Map.entry("changepassword", new ChangePasswordCommand(this)),
                Map.entry("sethome", new SetHomeCommand(this)),
                Map.entry("home", new HomeCommand(this)),
                Map.entry("spawn", new SpawnCommand(this)),
                Map.entry("warp", new WarpCommand(this)),
                Map.entry("tp", new TpCommand(this)),
                Map.entry("tpa", new TpaCommand(this)),
                Map.entry("tpaccept", new TpAcceptCommand(this)),
                Map.entry("skin", new SkinCommand(this)));
        // The iteration order of Map.ofEntries is unspecified, but each executor is set on its own
        // command, so the order does not matter.
        commands.forEach((name, executor) -> getCommand(name).setExecutor(executor));

        // The listeners are built last because their constructors read modules through the
        // getters.
        List<Listener> listeners = List.of(new LoginListener(this), new AntiBotListener(this),
                new AntiAdvertiseListener(this), new AntiHackListener(this));
        listeners.forEach(listener -> Bukkit.getPluginManager().registerEvents(listener, this));
    }

    @Override
    public void onDisable() {
        // Data is written whenever it changes, so only the running tasks are stopped here.
        if (loginModule != null) loginModule.shutdown();
        // The null checks cover a disable that follows an onEnable which failed before these
        // modules were assigned.
        if (antiBotModule != null) antiBotModule.shutdown();
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public LoginModule getLoginModule() {
        return loginModule;
    }

    public EssentialsModule getEssentialsModule() {
        return essentialsModule;
    }

    public SkinModule getSkinModule() {
        return skinModule;
    }

    public AntiBotModule getAntiBotModule() {
        return antiBotModule;
    }

    public AntiAdvertiseModule getAntiAdvertiseModule() {
        return antiAdvertiseModule;
    }

    public AntiHackModule getAntiHackModule() {
        return antiHackModule;
    }
}
