// Stand-in for Bukkit's GameMode: only the modes EvraTro names and the one players start in.
package org.bukkit;

public enum GameMode { SURVIVAL, CREATIVE, SPECTATOR }
