// Stand-in for Bukkit's ConfigurationSection: only what EvraTro calls.
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {

    Set<String> getKeys(boolean deep);
}
