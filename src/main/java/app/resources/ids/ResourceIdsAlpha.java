package app.resources.ids;

// Holds a single generated resource id.
public final class ResourceIdsAlpha {
    /**
     * Assigned in the static block, so not inlined into callers at compile time.
     */
    public static final int resourceId;

    static {
        resourceId = 2131099679;
    }
}
