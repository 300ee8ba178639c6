/*
 * Application subclass that publishes itself through a static field on construction and registers
 * the lifecycle handler, so getInstance returns the running application.
 */
package eu.evmenia.updatetool;

import android.app.Application;

public class ApplicationContextHolder extends Application {
    private static ApplicationContextHolder instance;

    public ApplicationContextHolder() {
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleHandler());
    }

    public static ApplicationContextHolder getInstance() {
        return instance;
    }
}
