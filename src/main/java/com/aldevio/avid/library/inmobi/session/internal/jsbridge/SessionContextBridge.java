/*
 * Gives the web view's JavaScript the session context as a JSON string through a
 * JavascriptInterface method. Each call also posts a notification to the handler's thread, where
 * the listener fires once and is then dropped.
 */
package com.aldevio.avid.library.inmobi.session.internal.jsbridge;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.aldevio.avid.library.inmobi.session.internal.InternalAdSession;

public class SessionContextBridge {
    private final InternalAdSession session;
    /**
     * Bound to the looper of the thread that builds the bridge; JavascriptInterface methods run on
     * a background thread, so the listener call is moved here.
     */
    private final Handler handler = new Handler();
    private ContextListener listener;

    public SessionContextBridge(InternalAdSession session) {
        this.session = session;
    }

    public void setListener(ContextListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public String getAvidAdSessionContext() {
        this.handler.post(new ListenerNotifier());
        return this.session.getSessionContext().toString();
    }

    class ListenerNotifier implements Runnable {
        ListenerNotifier() {
        }

        @Override
        public void run() {
            if(SessionContextBridge.this.listener != null) {
                SessionContextBridge.this.listener.onContextRequested();
                // Cleared after the first call, so later context requests don't notify again.
                SessionContextBridge.this.listener = null;
            }

        }
    }

    public interface ContextListener {
        void onContextRequested();
    }
}
