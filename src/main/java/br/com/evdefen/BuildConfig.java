package br.com.evdefen;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
