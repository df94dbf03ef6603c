/*
 * Turns a WorldState snapshot into a short list of attention focuses ranked by urgency. selectTop
 * checks fixed thresholds for danger, food, a build plan, night and low health, adds one Focus for
 * each that trips, and falls back to a low-urgency EXPLORE when none does. It then sorts the list
 * by urgency and trims it to maxFocuses, and hasFocus tests that list for one type. The class
 * keeps no state and cannot be instantiated.
 */
package com.fenlerel.core;

import com.fenlerel.world.WorldState;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class AttentionSystem {
    public enum FocusType {
        DANGER,
        FOOD,
        BUILD_TASK,
        SHELTER,
        RECOVER,
        EXPLORE
    }

    public record Focus(FocusType type, float urgency, String reason) {
    }

    private AttentionSystem() {
    }

    public static List<Focus> selectTop(WorldState state, boolean hasBuildPlan, int maxFocuses) {
        List<Focus> focuses = new ArrayList<>();
        if (state == null) {
            focuses.add(new Focus(FocusType.EXPLORE, 0.2F, "no-state"));
            return focuses;
        }

        if (state.dangerScore > 0.25F) {
            focuses.add(new Focus(FocusType.DANGER, state.dangerScore, "threat-or-risk"));
        }
        if (state.foodScore > 0.45F) {
            focuses.add(new Focus(FocusType.FOOD, state.foodScore, "hunger-or-food"));
        }
        if (hasBuildPlan) {
            focuses.add(new Focus(FocusType.BUILD_TASK, 0.75F, "active-build-plan"));
        }
        if (state.nightSoon || state.night) {
            focuses.add(new Focus(FocusType.SHELTER, state.night ? 0.7F : 0.45F, "night-cycle"));
        }
        if (state.healthRatio < 0.35F) {
            // Urgency rises as health falls: a ratio of 0.2 gives 0.9 − 0.2 = 0.7, so RECOVER
            // outranks the fixed 0.75 build focus only below 0.15.
            focuses.add(new Focus(FocusType.RECOVER, 0.9F - state.healthRatio, "low-health"));
        }
        if (focuses.isEmpty()) {
            focuses.add(new Focus(FocusType.EXPLORE, 0.2F, "no-urgent-focus"));
        }

        // List.sort is stable, so focuses with equal urgency keep insertion order: danger, food,
        // build, shelter, recover.
        focuses.sort(Comparator.comparing(Focus::urgency).reversed());
        if (focuses.size() > maxFocuses) {
            // With maxFocuses 2 and four focuses, only the two most urgent are returned, in a new
            // list rather than a view of the sorted one.
            return new ArrayList<>(focuses.subList(0, maxFocuses));
        }
        return focuses;
    }

    public static boolean hasFocus(List<Focus> focuses, FocusType type) {
        if (focuses == null) {
            return false;
        }
        for (Focus focus : focuses) {
            if (focus.type() == type) {
                return true;
            }
        }
        return false;
    }
}
