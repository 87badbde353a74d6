package net.bralenex.namaeGoodsPrice;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "net.bralenex.namaeGoodsPrice";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 62;
    public static final String VERSION_NAME = "12.0.3";
}
