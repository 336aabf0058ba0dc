package io.github.rockerhieu.emojiconize;

public final class BuildConfig {
}
