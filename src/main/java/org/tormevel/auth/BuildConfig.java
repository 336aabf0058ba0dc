package org.tormevel.auth;

public final class BuildConfig {
}
