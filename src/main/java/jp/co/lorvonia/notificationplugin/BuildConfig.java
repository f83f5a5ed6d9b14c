package jp.co.lorvonia.notificationplugin;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
