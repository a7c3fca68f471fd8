package com.zenroria.dicommittee.activities;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
