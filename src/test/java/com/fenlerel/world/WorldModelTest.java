/*
 * Checks WorldModel with cells of side 8: observations of food, visits, deaths and danger
 * accumulate per cell, queries and zone searches read them back, and ticks decay them and drop
 * cells that hold almost nothing.
 */
package com.fenlerel.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.world.phys.Vec3;

class WorldModelTest {

    @Test
    void beliefsGatherInCellsAndLeadToFoodAndSafety() {
        WorldModel model = new WorldModel(8);
        model.observe("FOOD_FOUND", new Vec3(-3, 64, 5), 1f);
        assertTrue(model.query(new Vec3(-7, 64, 1)).hasFood(), "same cell");
        // With side 8, floor(-3/8) = floor(-7/8) = -1 but floor(3/8) = 0.
        assertFalse(model.query(new Vec3(3, 64, 5)).hasFood(), "x = -3 and x = 3 lie in different cells");
        // The cell spanning x -8..0 and z 0..8 has centre (-4, 4); it lies 24 from the caller,
        // within 30, while from x = 40 it is 44 away, hence null on the next line.
        assertEquals(new Vec3(-4, 70, 4), model.findFoodZone(new Vec3(20, 70, 4), 30f), "the cell centre at the caller's height");
        assertNull(model.findFoodZone(new Vec3(40, 70, 4), 30f));

        Vec3 camp = new Vec3(20, 64, 20);
        for (int i = 0; i < 7; i++) model.observe("VISITED", camp, 1f);
        assertTrue(model.query(camp).isSafe());
        model.observe("DEATH", camp, 1f);
        assertFalse(model.query(camp).isSafe(), "a death there makes it unsafe");
        assertNull(model.findSafeZone(camp, 50f));
    }

    @Test
    void decayForgetsNegligibleCells() {
        WorldModel model = new WorldModel(8);
        model.markVisited(new Vec3(0, 64, 0));
        model.observe("DANGER", new Vec3(100, 64, 100), 1f);
        model.tick();
        assertEquals(1, model.cellCount(), "a barely known, empty cell is dropped");
        // Only the danger cell survives, its 0.3 multiplied once by 0.9997.
        assertEquals(0.3f * 0.9997f, model.query(new Vec3(100, 64, 100)).danger, 1e-6f);

        // An agent's passes: calm and visited each pass, the model ticked every twentieth.
        Vec3 home = new Vec3(40, 64, 40);
        for (int pass = 1; pass <= 400; pass++) {
            model.observe("SAFE", home, 0.05f);
            model.markVisited(home);
            if (pass % 20 == 0) model.tick();
        }
        // Home at x = z = 40 falls in the cell spanning 40..48, whose centre is 44.
        assertEquals(new Vec3(44, 64, 44), model.findSafeZone(home, 80f), "a calm, often visited cell becomes safe");
    }
}
