package in.soltavel.ramazan;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
