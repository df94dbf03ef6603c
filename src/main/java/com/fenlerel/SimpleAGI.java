/*
 * Connects the mod to the server lifecycle through the Forge event bus; the constructor registers
 * the instance so that its three handlers receive events. On start it creates the memory manager
 * for the server and hands AIController a bot spawned at the overworld's m_220360_ position. Each
 * mob entering a server level is attached as an agent. On stop it clears the bot, detaches all
 * agents, flushes memory and resets the manager, in that order.
 */
package com.fenlerel;

import com.fenlerel.ai.AIController;
import com.fenlerel.ai.AttachedMobController;
import com.fenlerel.body.BotEntity;
import com.fenlerel.memory.PersistentMemoryManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The mod: switches persistence on and spawns the bot when the server starts, attaches every mob that
 * joins a server level, and writes everything out when the server stops.
 */
@Mod("simple_agi")
public class SimpleAGI {

    public SimpleAGI() {
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        PersistentMemoryManager.getOrCreate(event.getServer());
        ServerLevel overworld = event.getServer().m_129783_();
        AIController.setBot(BotEntity.spawn(overworld, overworld.m_220360_()));
    }

    @SubscribeEvent
    public void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Joins on other kinds of level and of non-Mob entities are ignored.
        if (event.getLevel() instanceof ServerLevel && event.getEntity() instanceof Mob mob) {
            AttachedMobController.attach(mob);
        }
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        AIController.setBot(null);
        AttachedMobController.detachAll();
        PersistentMemoryManager pmm = PersistentMemoryManager.getInstance();
        // getInstance may return null, in which case the flush is skipped; reset runs either way.
        if (pmm != null) pmm.flushAll();
        PersistentMemoryManager.reset();
    }
}
