package com.fenlerel.action;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Probabilistic action selection using softmax-style distribution.
 * Instead of rigid if-else → argmax, the ActionField samples from
 * a normalized probability distribution over action intents.
 * 
 * This enables emergent behavior where multiple action tendencies
 * compete and the "strongest" tends to win but weaker ones can
 * occasionally surface — like organic decision-making.
 * 
 * The leading action's weight can be amplified (inertia) to
 * encourage continuity.
 */
public class ActionField {
    
    /** Raw (unnormalized) weights for each action */
    private final Map<ActionIntent, Double> weights;
    
    /** Total weight for normalization */
    private double totalWeight;
    
    /** PRNG for sampling */
    private static final ThreadLocal<Random> RANDOM = ThreadLocal.withInitial(ThreadLocalRandom::current);
    
    public ActionField() {
        // Insertion order fixes the roulette order in sample() until softmaxNormalize rebuilds the
        // map.
        this.weights = new LinkedHashMap<>();
        this.totalWeight = 0;
    }
    
    /**
     * Add a tendency toward a specific action.
     * Duplicate adds to the same action accumulate.
     */
    public void add(ActionIntent intent, double weight) {
        // Zero weights are ignored, so they never create an entry.
        if (intent == null || weight == 0) return;
        if (weight < 0) {
            // Negative inhibition reduces weight; the entry is dropped at 0 or below
            double current = weights.getOrDefault(intent, 0.0);
            // Inhibiting an absent action is a no-op; negative entries are never created.
            if (current <= 0) return;
            double newWeight = current + weight;
            totalWeight += weight;
            // Example: current 0.5 plus -0.8 gives -0.3, so the entry is removed and not stored.
            if (newWeight <= 0) {
                weights.remove(intent);
            } else {
                weights.put(intent, newWeight);
            }
        } else {
            weights.merge(intent, weight, Double::sum);
            totalWeight += weight;
        }
    }
    
    /**
     * Normalize weights via softmax: exp(w_i) / sum(exp(w_j))
     * This ensures weights are proportional to probability.
     */
    public void softmaxNormalize() {
        if (weights.isEmpty()) return;
        
        // Find max for numerical stability
        double maxWeight = weights.values().stream()
            .max(Double::compare).orElse(0.0);
        
        // Compute exp(w_i - max) for each
        Map<ActionIntent, Double> expWeights = new HashMap<>();
        double sumExp = 0;
        for (Map.Entry<ActionIntent, Double> entry : weights.entrySet()) {
            double expVal = Math.exp(entry.getValue() - maxWeight);
            expWeights.put(entry.getKey(), expVal);
            // Example: weights {2, 1} give exp values 1 and 0.368, sum 1.368, so the probabilities
            // are 0.731 and 0.269.
            sumExp += expVal;
        }
        
        // Normalize
        if (sumExp > 0) {
            // After this the map order follows the HashMap, not insertion order.
            weights.clear();
            for (Map.Entry<ActionIntent, Double> entry : expWeights.entrySet()) {
                weights.put(entry.getKey(), entry.getValue() / sumExp);
            }
            totalWeight = 1.0; // Already normalized
        }
    }
    
    /**
     * Sample an action from the probability distribution.
     * Uses the roulette wheel selection method.
     * If the field is empty, returns IDLE.
     */
    public ActionIntent sample() {
        if (weights.isEmpty()) return ActionIntent.IDLE;
        
        // roll lies in [0, 1), so the loop expects weights summing to 1, as after
        // softmaxNormalize. With raw weights summing above 1, later entries are rarely or never
        // reached.
        double roll = RANDOM.get().nextDouble();
        double cumulative = 0;
        
        for (Map.Entry<ActionIntent, Double> entry : weights.entrySet()) {
            cumulative += entry.getValue();
            if (roll <= cumulative) {
                return entry.getKey();
            }
        }
        
        // Fallback when the weights sum to less than the roll: take the last entry
        ActionIntent last = null;
        for (ActionIntent key : weights.keySet()) {
            last = key;
        }
        return last != null ? last : ActionIntent.IDLE;
    }
    
    /**
     * Add random exploration noise to all weights.
     * Encourages the agent to try random actions occasionally.
     */
    public void addNoise(double noiseMagnitude) {
        for (Map.Entry<ActionIntent, Double> entry : weights.entrySet()) {
            double noise = (RANDOM.get().nextDouble() - 0.5) * 2 * noiseMagnitude;
            // Noise is uniform in ±noiseMagnitude, floored at 0.01 so that no action drops out of
            // the distribution.
            weights.put(entry.getKey(), Math.max(0.01, entry.getValue() + noise));
        }
    }
    
    /**
     * Set a specific weight (overwrites existing).
     */
    public void set(ActionIntent intent, double weight) {
        if (intent == null) return;
        // Even zero or negative requests keep the action selectable at 0.01, unlike add(), which
        // removes it.
        weights.put(intent, Math.max(0.01, weight)); // Floor at small positive
    }
    
    /**
     * Get the weight for a specific action.
     */
    public double getWeight(ActionIntent intent) {
        return weights.getOrDefault(intent, 0.0);
    }
    
    /**
     * Get all weights (read-only view).
     */
    public Map<ActionIntent, Double> getWeights() {
        return Collections.unmodifiableMap(weights);
    }
    
    /**
     * Check if the field is empty.
     */
    public boolean isEmpty() {
        return weights.isEmpty();
    }
    
    /**
     * Get the number of action tendencies in the field.
     */
    public int size() {
        return weights.size();
    }
    
    /**
     * Boost the strongest action — a "heat" effect for temporal smoothing.
     * The strongest action's weight is amplified to encourage
     * continuity (action chunking/commitment).
     */
    public void amplifyLeading(float factor) {
        if (weights.isEmpty() || factor <= 0) return;
        
        // Find the strongest
        ActionIntent leader = null;
        // All stored weights are positive, so -1 always lets the first entry become the leader.
        // Ties keep the earliest in iteration order.
        double max = -1;
        for (Map.Entry<ActionIntent, Double> e : weights.entrySet()) {
            if (e.getValue() > max) {
                max = e.getValue();
                leader = e.getKey();
            }
        }
        
        if (leader != null) {
            // Example: a leader at 0.5 with factor 0.2 becomes 0.6. The weights then sum above 1
            // until they are normalised again.
            weights.put(leader, max * (1.0 + factor));
        }
    }
    
    /**
     * Clear all weights.
     */
    public void clear() {
        weights.clear();
        totalWeight = 0;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ActionField{");
        weights.forEach((k, v) -> sb.append(String.format("%s=%.3f, ", k.getType(), v)));
        sb.append("}");
        return sb.toString();
    }
}
