package ru.elvitra.android.singletons;

import android.os.Handler;
import android.os.Looper;

/**
 * One Handler on the main looper, shared so that a runnable posted in one place can be removed in
 * another.
 */
public final class HandlerSingleton {
    private static Handler instance;

    private HandlerSingleton() {
    }

    public static synchronized Handler getInstance() {
        if (instance == null) {
            instance = new Handler(Looper.getMainLooper());
        }
        return instance;
    }
}
