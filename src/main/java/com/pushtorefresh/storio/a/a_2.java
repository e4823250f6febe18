package com.pushtorefresh.storio.a;

import rx.Observable;

public final class a_2<T> {

    private final e<T> a;

    public a_2(boolean enabled) {
        // When disabled, a(T) does nothing and a() returns null, so callers must handle null.
        a = enabled ? new e<T>() : null;
    }

    public void a(T newValue) {
        if (a != null) {
            a.a(newValue);
        }
    }

    public Observable<T> a() {
        return a != null
                ? a.a()
                : null;
    }
}
