package com.obrovik.provider;

public final class R {
    private R() {}
}
