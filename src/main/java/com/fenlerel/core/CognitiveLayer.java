/*
 * One decision stage that adds weighted intents to a shared ActionField; recordOutcome feedback is
 * optional and ignored by default.
 */
package com.fenlerel.core;

import com.fenlerel.action.ActionField;
import com.fenlerel.action.ActionIntent;

public interface CognitiveLayer {
    void process(MindContext ctx, ActionField field);

    default void recordOutcome(ActionIntent intent, boolean success, float reward) {
    }
}
