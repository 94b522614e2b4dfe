package com.xy.common.xysdk;

/** What every load of the ImageLoader starts from: default options and default (no) transitions. */
public class ImageContext {
    /**
     * Locked, so a change made directly on these defaults throws. Each manager works on its own
     * auto-clone copy instead.
     */
    private final ImageOptions defaultRequestOptions = new ImageOptions().lock();

    /** The transition options of a resource class: the base, whose factory makes no transition. */
    static final class DefaultTransitionOptions<T> extends TransitionOptions<DefaultTransitionOptions<T>, T> {
    }

    public ImageOptions getDefaultRequestOptions() {
        return defaultRequestOptions;
    }

    /**
     * The class is not read, so every resource class gets the same base options.
     */
    public <T> TransitionOptions<?, T> getDefaultTransitionOptions(Class<T> transcodeClass) {
        return new DefaultTransitionOptions<>();
    }
}
