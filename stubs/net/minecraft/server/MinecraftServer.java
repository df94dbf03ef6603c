// Stand-in for the game's server (not the real Minecraft code): a world folder, one overworld level,
// and the host-side calls that start, tick and stop it, posting the loader's events on the way.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

public class MinecraftServer {
    private final Path worldFolder;
    private final ServerLevel overworld;

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
        this.overworld = new ServerLevel();
    }

    /** A path inside the world folder. */
    public Path m_129843_(LevelResource resource) {
        return worldFolder.resolve(resource.id());
    }

    /** The overworld level. */
    public ServerLevel m_129783_() {
        return overworld;
    }

    public void startServer() {
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(this));
    }

    /** One server tick: the START event, every entity of the level, then the END event. */
    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        // Only the overworld ticks; the game ticks every dimension.
        overworld.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    public void stopServer() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
    }
}
