package com.ys.soul.model;

/**
 * State of an upload or download, as Callback's progress methods receive it. No request in this
 * library reports progress yet.
 */
public class Progress {
}
