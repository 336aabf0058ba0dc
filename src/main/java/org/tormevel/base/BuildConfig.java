package org.tormevel.base;

public final class BuildConfig {
}
