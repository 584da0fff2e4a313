// Stand-in for Minecraft's Entity: something with a position.
package net.minecraft.world.entity;

public class Entity {
    private double x, y, z;

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getX */
    public double m_20185_() {
        return x;
    }

    /** getY */
    public double m_20186_() {
        return y;
    }

    /** getZ */
    public double m_20189_() {
        return z;
    }
}
