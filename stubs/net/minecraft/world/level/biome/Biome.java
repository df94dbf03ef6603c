// Stand-in for the game's Biome (not the real Minecraft code): only its base temperature.
package net.minecraft.world.level.biome;

public class Biome {
    private final float temperature;

    public Biome(float temperature) {
        this.temperature = temperature;
    }

    public float m_47554_() { return temperature; }
}
