package com.pushtorefresh.storio.a;

public final class c {

    /**
     * Computed once when the class loads, by checking whether "rx.c" can be loaded.
     */
    public static final boolean a = a();

    private static boolean a() {
        try {
            Class.forName("rx.Observable");
        } catch (ClassNotFoundException e) {
            return false;
        }

        return true;
    }

    /**
     * Throws IllegalStateException naming dependent if RxJava is absent.
     */
    public static void a(String dependent) {
        if (!a) {
            throw new IllegalStateException(dependent + " requires RxJava in classpath, please add it as compile dependency to the application");
        }
    }

}
