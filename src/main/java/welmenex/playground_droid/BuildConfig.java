package welmenex.playground_droid;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
