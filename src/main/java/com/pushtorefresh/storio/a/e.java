package com.pushtorefresh.storio.a;

import rx.Observable;
import rx.subjects.PublishSubject;

class e<T> {

    /**
     * One subject per instance, and a() always returns this same instance.
     */
    private final rx.subjects.Subject<T, T> a = PublishSubject.<T>create().toSerialized();

    public void a(T newData) {
        a.onNext(newData);
    }

    public Observable<T> a() {
        return a;
    }

}
