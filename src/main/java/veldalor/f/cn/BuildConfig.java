package veldalor.f.cn;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
