// Stand-in for Bukkit's World: only what EvraTro calls.
package org.bukkit;

public interface World {

    String getName();

    Location getSpawnLocation();
}
