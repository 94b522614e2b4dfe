package com.xy.common.xysdk;

import com.bumptech.glide.load.DataSource;

/** Makes the transition for a resource that arrived from dataSource. */
public interface TransitionFactory<R> {
    /**
     * NoTransition's factory ignores both arguments.
     */
    Transition<R> build(DataSource dataSource, boolean isFirstResource);
}
