package com.fenlerel;

import com.fenlerel.ai.AIController;
import com.fenlerel.ai.AttachedMobController;
import com.fenlerel.body.BotEntity;
import com.fenlerel.memory.MemorySystem;
import com.fenlerel.memory.PersistentMemoryManager;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;

/**
 * Plays the host for a test: the mod is loaded once per JVM as the loader would, and each host starts
 * the stand-in server on its own world folder and stops it on close.
 */
public final class TestHost implements AutoCloseable {
    static {
        // This runs once per JVM. Every host shares these subscribers and the controllers' static
        // state.
        new SimpleAGI();
        MinecraftForge.EVENT_BUS.register(AIController.class);
        MinecraftForge.EVENT_BUS.register(AttachedMobController.class);
    }

    public final MinecraftServer server;
    public final ServerLevel level;
    public final Path world;

    public TestHost(Path world) {
        this.world = world;
        server = new MinecraftServer(world);
        level = server.m_129783_();
        // The server starts inside the constructor, so the bot exists as soon as the constructor
        // returns.
        server.startServer();
    }

    public BotEntity bot() {
        return AIController.getBot();
    }

    /** A dirt floor under y 64. */
    public TestHost ground(int radius) {
        for (int x = -radius; x <= radius; x++) {
            // A radius r covers (2r+1)² cells at y 63. Radius 4 gives 81 cells.
            for (int z = -radius; z <= radius; z++) level.setBlock(new BlockPos(x, 63, z), Blocks.f_50493_);
        }
        return this;
    }

    public Mob spawn(EntityType<Mob> type, double x, double z) {
        Mob mob = type.create(level);
        // y 64 stands on the floor laid by ground().
        mob.m_6034_(x, 64, z);
        level.m_7967_(mob);
        return mob;
    }

    /** Kills a mob with a generic blow, as a death with no killer. */
    public static void kill(Mob mob) {
        // The damage has no attacker, so no killer is recorded.
        mob.m_6469_(new DamageSource("generic", null), 100f);
    }

    public ItemEntity food(double x, double z) {
        ItemEntity item = new ItemEntity(level, x, 64, z, new ItemStack(Items.APPLE, 1));
        level.m_7967_(item);
        return item;
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) server.tickServer();
    }

    /** Ticks until the condition holds, at most max ticks; true when it held. */
    public boolean tickUntil(int max, BooleanSupplier condition) {
        for (int i = 0; i < max; i++) {
            // The condition is checked before each tick and once more after the last one. With max
            // 0 it is checked once without ticking.
            if (condition.getAsBoolean()) return true;
            server.tickServer();
        }
        return condition.getAsBoolean();
    }

    /** The events saved for an entity in a world folder. */
    public static List<MemorySystem.MemoryEvent> savedEvents(Path world, UUID id) {
        // This reads through a fresh manager from the world folder, so it sees only what was
        // flushed, which happens at close.
        return new PersistentMemoryManager(new MinecraftServer(world)).loadEntityMemory(id);
    }

    /** Stops the server; the controller's build and running action, which outlive a server, are ended too. */
    @Override
    public void close() {
        server.stopServer();
        // stopServer fires the stopping event that detaches agents and flushes memory.
        AIController.stopBuild();
    }
}
