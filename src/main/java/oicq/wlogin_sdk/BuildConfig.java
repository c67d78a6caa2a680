package oicq.wlogin_sdk;

public final class BuildConfig {
}
