package com.fenlerel.personality;

/**
 * Personality layer — wraps SelfModel.
 * 
 * Personality traits modify how the bot makes decisions, what
 * actions it prefers, and how it responds to situations.
 */
public class Personality {
    /**
     * Created once per Personality and never replaced, so callers may hold the returned reference.
     */
    private final SelfModel selfModel;

    public Personality() {
        this.selfModel = new SelfModel();
    }

    public Personality(float aggressiveness, float curiosity, float risk, float diligence, float social) {
        this.selfModel = new SelfModel(aggressiveness, curiosity, risk, diligence, social);
    }

    public SelfModel getSelfModel() {
        return selfModel;
    }

    /**
     * Delegates so trait values are clamped and emergent state is reset in one place.
     */
    public void initialize(float aggressiveness, float curiosity, float risk, float diligence, float social) {
        selfModel.initialize(aggressiveness, curiosity, risk, diligence, social);
    }
}
