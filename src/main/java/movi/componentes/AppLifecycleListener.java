package movi.componentes;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * Observes the whole process (ProcessLifecycleOwner): appAwake in inicializacao is true while any
 * activity of the app is started, false once the app goes to the background.
 */
class AppLifecycleListener implements LifecycleObserver {
    private final Context ctx;

    /**
     * ctx must be the inicializacao application itself; any other Context throws
     * ClassCastException at the first start or stop event.
     */
    AppLifecycleListener(Context ctx) {
        this.ctx = ctx;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        ((inicializacao) ctx).setAppAwake(true);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        ((inicializacao) ctx).setAppAwake(false);
    }
}
