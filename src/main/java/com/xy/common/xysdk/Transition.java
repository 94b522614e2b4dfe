package com.xy.common.xysdk;

/** How a target moves from its current resource to a new one; false from transition() means "just set it". */
public interface Transition<R> extends com.bumptech.glide.request.transition.Transition<R> {
}
