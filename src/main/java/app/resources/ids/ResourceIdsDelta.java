package app.resources.ids;

// Holds a single generated resource id.
public final class ResourceIdsDelta {
    /**
     * Set in the static block, so callers read it at runtime and trigger class initialization.
     */
    public static final int resourceId;

    static {
        resourceId = 2131492941;
    }
}
