package com.xy.common.xysdk;

import com.xy.common.xysdk.widget.RoundedIconTransform;

/**
 * Options of a load: the transform applied to the image, and the decode type, disk-cache form,
 * priority and memory-cache choice it records. A locked set can't change; with auto-clone on, a
 * change makes a changed copy instead.
 */
public class ImageOptions implements Cloneable {
    /**
     * Package-private because ImageRequest reads the transform directly.
     */
    BitmapTransformer transformation;
    private Class<?> decodeType;
    private DiskCacheStrategy diskCacheStrategy;
    private Priority priority;
    private boolean skipMemoryCache;
    private boolean locked;
    private boolean autoClone;

    /**
     * The static factories return unlocked sets, so their setters change them in place.
     */
    public static ImageOptions of(BitmapTransformer transformation) {
        ImageOptions options = new ImageOptions();
        options.transformation = transformation;
        return options;
    }

    public static ImageOptions fromTransform(RoundedIconTransform transformation) {
        return of(transformation);
    }

    public static ImageOptions decodeTypeOf(Class<?> decodeType) {
        ImageOptions options = new ImageOptions();
        options.decodeType = decodeType;
        return options;
    }

    public static ImageOptions diskCacheStrategyOf(DiskCacheStrategy strategy) {
        ImageOptions options = new ImageOptions();
        options.diskCacheStrategy = strategy;
        return options;
    }

    public ImageOptions priority(Priority priority) {
        ImageOptions options = changeable();
        options.priority = priority;
        return options;
    }

    public ImageOptions skipMemoryCache(boolean skip) {
        ImageOptions options = changeable();
        options.skipMemoryCache = skip;
        return options;
    }

    /**
     * Locking cannot be undone. copy() is the only way back to a changeable set.
     */
    public ImageOptions lock() {
        locked = true;
        return this;
    }

    /**
     * Locked as well: from here on every setter returns a changed copy and leaves this set
     * unchanged.
     */
    public ImageOptions autoClone() {
        autoClone = true;
        return lock();
    }

    /** An unlocked copy without auto-clone. */
    public ImageOptions copy() {
        try {
            // A shallow clone: the copy shares the transform and the decode class with this set.
            ImageOptions options = (ImageOptions) super.clone();
            options.locked = false;
            options.autoClone = false;
            return options;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** These options with what other sets laid over them. */
    ImageOptions apply(ImageOptions other) {
        ImageOptions options = changeable();
        if (other.transformation != null) {
            options.transformation = other.transformation;
        }
        // A null in other keeps this set's value. A non-null value replaces it.
        if (other.decodeType != null) {
            options.decodeType = other.decodeType;
        }
        if (other.diskCacheStrategy != null) {
            options.diskCacheStrategy = other.diskCacheStrategy;
        }
        if (other.priority != null) {
            options.priority = other.priority;
        }
        // ORed: a set can turn memory-cache skipping on but never back off.
        options.skipMemoryCache |= other.skipMemoryCache;
        return options;
    }

    private ImageOptions changeable() {
        // Checked before locked, because an auto-clone set is always locked too.
        if (autoClone) {
            return copy();
        }
        if (locked) {
            throw new IllegalStateException("These options are locked; copy() them first");
        }
        return this;
    }
}
