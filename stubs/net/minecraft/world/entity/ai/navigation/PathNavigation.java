// Stand-in for the game's PathNavigation (not the real Minecraft code): no pathfinding; each tick the mob
// steps straight toward its target on the ground plane at its speed, and is done on arrival or stop.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private static final double BASE_SPEED = 0.25;
    private static final double ARRIVED = 0.5;

    private final Mob mob;
    private Vec3 target;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean m_26519_(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.speed = speed;
        // Always true here; the game returns false when no path is found.
        return true;
    }

    public boolean m_26571_() { return target == null; }
    public void m_26573_() { target = null; }
    public Vec3 getTargetPos() { return target; }

    public void tick() {
        if (target == null) return;
        Vec3 flat = new Vec3(target.f_82479_ - mob.m_20185_(), 0, target.f_82481_ - mob.m_20189_());
        double dist = Math.sqrt(flat.m_82556_());
        if (dist < ARRIVED) {
            target = null;
            return;
        }
        mob.m_20256_(flat.m_82490_(Math.min(BASE_SPEED * speed, dist) / dist));
    }
}
