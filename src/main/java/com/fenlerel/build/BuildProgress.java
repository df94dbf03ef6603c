/*
 * Tracks one build run: successes counted against a fixed total, failures with per-position retry
 * counts, a pause flag, and the wall-clock time since construction. Nothing here blocks succeed or
 * fail while paused, so callers must check isPaused themselves.
 */
package com.fenlerel.build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;

public class BuildProgress {

    private final int totalSteps;
    private int completedSteps = 0;
    private int failures = 0;
    private final long startTime;
    private final Map<BlockPos, Integer> retryCounts = new HashMap<>();
    /**
     * Unlike retryCounts, this list keeps duplicates, so a position that fails twice appears
     * twice.
     */
    private final List<BlockPos> failedPositions = new ArrayList<>();
    private boolean paused = false;

    public BuildProgress(int totalSteps) {
        this.totalSteps = totalSteps;
        this.startTime = System.currentTimeMillis();
    }

    public void succeed() {
        completedSteps++;
    }

    public void fail(BlockPos pos) {
        failures++;
        failedPositions.add(pos);
        retryCounts.merge(pos, 1, Integer::sum);
    }

    public boolean shouldRetry(BlockPos pos) {
        int retries = retryCounts.getOrDefault(pos, 0);
        // A position's first and second failures still allow a retry; the third returns false.
        // Positions that have never failed always allow a retry.
        return retries < 3;
    }

    public boolean hasFailedRepeatedly() {
        // This counts failures across all positions, so six failures anywhere trip it.
        return failures > 5;
    }

    public float completionPercent() {
        // Returns a fraction, not a percentage: 15 of 30 gives 0.5, and it can exceed 1 if succeed
        // is called more than totalSteps times. A total of 0 gives 0.0, while isComplete is
        // already true.
        return totalSteps > 0 ? (float) completedSteps / totalSteps : 0.0F;
    }

    public boolean isComplete() {
        return completedSteps >= totalSteps;
    }

    public int getFailures() {
        return failures;
    }

    public long buildTime() {
        // This uses wall-clock time, so a change to the system clock shifts the result.
        return System.currentTimeMillis() - startTime;
    }

    public boolean isPaused() {
        return paused;
    }

    public void pause() {
        this.paused = true;
    }

    public void resume() {
        this.paused = false;
    }
}
