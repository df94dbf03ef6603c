package com.fenlerel.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

class AttachTest {
    @TempDir Path world;

    @Test
    void attachedMobIsCountedUntilDetached() {
        ServerLevel level = new MinecraftServer(world).m_129783_();
        Mob pig = EntityType.f_20510_.create(level);
        int before = AttachedMobController.count();

        assertTrue(AttachedMobController.attach(pig));
        assertTrue(AttachedMobController.isAttached(pig));
        assertEquals(before + 1, AttachedMobController.count());

        assertTrue(AttachedMobController.detach(pig));
        assertFalse(AttachedMobController.isAttached(pig));
        assertEquals(before, AttachedMobController.count());
    }
}
