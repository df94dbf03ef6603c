/*
 * Drives one LocalSignalField through broadcasts and ticks: a source refreshing its own nearby
 * signal, separate sources summing up to a cap of 1, types kept apart, and signals dropping out as
 * ticks wear them down.
 */
package com.fenlerel.social;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.phys.Vec3;

class LocalSignalFieldTest {
    @TempDir Path world;

    @AfterEach
    void clear() {
        LocalSignalField.clearAll();
    }

    @Test
    void signalsRefreshPerSourceAddUpFadeWithDistanceAndDecayAway() {
        LocalSignalField field = LocalSignalField.forLevel(new MinecraftServer(world).m_129783_());
        UUID wolf = UUID.randomUUID();
        Vec3 den = new Vec3(0, 64, 0);
        field.broadcast(LocalSignalField.SignalType.DANGER, den, 0.4f, wolf, null);
        field.broadcast(LocalSignalField.SignalType.DANGER, den.m_82520_(1, 0, 0), 0.3f, wolf, null);
        assertEquals(1, field.signalCount(), "the same source nearby refreshes its signal");
        assertEquals(0.2f, field.senseIntensity(LocalSignalField.SignalType.DANGER, new Vec3(10, 64, 0), 20f), 1e-5f);

        // A second source at the den: 0.4 + 0.9 = 1.3 at distance zero, capped to 1.
        field.broadcast(LocalSignalField.SignalType.DANGER, den, 0.9f, UUID.randomUUID(), null);
        assertEquals(1.0f, field.senseIntensity(LocalSignalField.SignalType.DANGER, den, 20f), 1e-5f, "signals add up to at most 1");
        assertEquals(0f, field.senseIntensity(LocalSignalField.SignalType.FOOD, den, 20f));

        for (int i = 0; i < 58; i++) field.tick();
        assertEquals(1, field.signalCount(), "0.4 fades out after 58 ticks at 0.007 a tick");
        // The 0.9 signal remains and lasts about 129 ticks (0.9 / 0.007 ≈ 128.6), so 58 + 72 = 130
        // ticks clear it.
        for (int i = 0; i < 72; i++) field.tick();
        assertEquals(0, field.signalCount());
    }
}
