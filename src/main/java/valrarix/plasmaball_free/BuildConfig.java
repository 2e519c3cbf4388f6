package valrarix.plasmaball_free;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
