// Stand-in for Bukkit's BanEntry: the type that BanList.addBan returns.
package org.bukkit;

public interface BanEntry {
}
