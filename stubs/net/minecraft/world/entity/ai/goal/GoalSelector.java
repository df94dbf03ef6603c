// Stand-in for the game's GoalSelector (not the real Minecraft code): a plain list of goals by priority;
// the stand-in runs none of them.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class GoalSelector {
    public record WrappedGoal(int priority, Goal goal) {}

    private final List<WrappedGoal> goals = new ArrayList<>();

    public void m_25352_(int priority, Goal goal) { goals.add(new WrappedGoal(priority, goal)); }
    public void m_25363_(Goal goal) { goals.removeIf(w -> w.goal() == goal); }
    public void m_262460_(Predicate<Goal> filter) { goals.removeIf(w -> filter.test(w.goal())); }
    public List<WrappedGoal> getAvailableGoals() { return goals; }
}
