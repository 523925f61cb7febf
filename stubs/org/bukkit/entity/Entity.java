// Stand-in for Bukkit's Entity: a thing in the world with a position.
package org.bukkit.entity;

public class Entity {

    public double x;
    public double z;

    public boolean teleport(Entity target) {
        // Only x and z are copied, where Bukkit moves the entity to the target's full location.
        x = target.x;
        z = target.z;
        System.out.println(this + " teleported to " + target + " at " + x + " " + z);
        return true;
    }

    @Override
    public String toString() {
        return "an entity";
    }
}
