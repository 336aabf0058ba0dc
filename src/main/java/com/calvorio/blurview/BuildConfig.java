package com.calvorio.blurview;

public final class BuildConfig {
}
