package com.xy.common.xysdk;

import com.bumptech.glide.load.DataSource;

/** The transition that animates nothing: the target sets the new resource at once. */
public class NoTransition<R> implements Transition<R> {
    /**
     * It keeps no state, so one instance serves every resource type.
     */
    private static final NoTransition<Object> NO_ANIMATION = new NoTransition<>();
    private static final TransitionFactory<Object> FACTORY = new TransitionFactory<Object>() {
        @Override
        public Transition<Object> build(DataSource dataSource, boolean isFirstResource) {
            return NO_ANIMATION;
        }
    };

    @SuppressWarnings("unchecked")
    public static <R> TransitionFactory<R> getFactory() {
        // The unchecked cast holds because build never touches R; it always returns NO_ANIMATION.
        return (TransitionFactory<R>) FACTORY;
    }

    @Override
    public boolean transition(R current, ViewAdapter adapter) {
        // False tells the target to set the new resource itself, with no animation.
        return false;
    }
}
