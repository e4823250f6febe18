package com.pushtorefresh.storio.a;

import rx.c_2;
import rx.subjects.PublishSubject;

class e<T> {

    /**
     * One subject per instance, and a() always returns this same instance.
     */
    private final rx.subjects.c<T, T> a = PublishSubject.<T>l().m();

    public void a(T newData) {
        a.a(newData);
    }

    public c_2<T> a() {
        return a;
    }

}
