/*
 * Holds the transition factory used for a load, defaulting to no transition, and lets subclasses
 * copy themselves as their own CHILD type.
 */
package com.xy.common.xysdk;

public abstract class TransitionOptions<CHILD extends TransitionOptions<CHILD, TranscodeType>,
    TranscodeType> implements Cloneable{

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy, so clone and copy give the same shallow result.
        return copy();
    }

    @SuppressWarnings("unchecked")
    public final CHILD copy() {
        try {
            // Object.clone copies fields shallowly, so the copy shares the same transitionFactory
            // instance.
            return (CHILD) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this is only a checked-exception wrapper.
            throw new RuntimeException(e);
        }
    }

    // Defaults to no transition.
    private TransitionFactory<? super TranscodeType> transitionFactory = NoTransition.getFactory();

    final TransitionFactory<? super TranscodeType> getTransitionFactory() {
        return transitionFactory;
    }
}
