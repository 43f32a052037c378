// Stand-in for the game's ParticleType: a kind of particle by name.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    private final String id;

    public ParticleType(String id) {
        this.id = id;
    }

    @Override public String toString() { return id; }
}
