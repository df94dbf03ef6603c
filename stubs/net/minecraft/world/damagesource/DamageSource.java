// Stand-in for the game's DamageSource (not the real Minecraft code): a kind of damage and who dealt it.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String msgId;
    private final Entity attacker;

    public DamageSource(String msgId, Entity attacker) {
        this.msgId = msgId;
        this.attacker = attacker;
    }

    public String m_19385_() { return msgId; }
    public Entity m_7639_() { return attacker; }
}
