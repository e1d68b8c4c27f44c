// Stand-in for Bukkit's Location: a world and a point in it, only what EvraTro calls.
package org.bukkit;

public class Location implements Cloneable {

    private final World world;
    private final double x;
    private final double y;
    private final double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /**
     * Worlds are not compared; Bukkit throws when they differ.
     */
    public double distance(Location other) {
        return Math.sqrt(Math.pow(x - other.x, 2) + Math.pow(y - other.y, 2) + Math.pow(z - other.z, 2));
    }

    @Override
    public Location clone() {
        return new Location(world, x, y, z);
    }
}
