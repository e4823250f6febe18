/*
 * Connects an ad session to a WebView by injecting the JavaScript library and running session
 * scripts in it. Events sent before the tracker is ready are queued, then flushed in order once
 * initialize succeeds. Initialize runs from start, or whenever a different web view is set while
 * the JS provider reports it is available. The finished flag stays set, so every later
 * initialization sends the finish script again after the init script.
 */
package com.aldevio.avid.library.inmobi.session.internal.jsbridge;

import android.text.TextUtils;
import android.webkit.WebView;

import com.aldevio.avid.library.inmobi.AvidJsProvider;
import com.aldevio.avid.library.inmobi.session.internal.InternalAdSession;
import com.aldevio.avid.library.inmobi.utils.ScriptBuilder;
import com.aldevio.avid.library.inmobi.webview.AdWebViewHolder;

import java.util.ArrayList;

import org.json.JSONObject;

public class AdSessionStateTracker {
    private final InternalAdSession session;
    /**
     * Events recorded while not ready; emptied after each flush.
     */
    private final ArrayList<PendingEvent> pendingEvents = new ArrayList();
    private AdWebViewHolder adWebView;
    private boolean ready;
    private boolean sessionFinished;
    private ReadyListener listener;

    public AdSessionStateTracker(InternalAdSession session) {
        this.session = session;
        this.adWebView = new AdWebViewHolder(null);
    }

    public boolean isReady() {
        return this.ready;
    }

    public void setListener(ReadyListener listener) {
        this.listener = listener;
    }

    public void start() {
        this.initialize();
    }

    public void setWebView(WebView webView) {
        // Setting the same view again does nothing, so the script is not injected twice.
        if(this.adWebView.get() != webView) {
            this.adWebView.set(webView);
            // Readiness is cleared first, so events sent before the new view is initialized are
            // queued instead of going to it directly.
            this.ready = false;
            // When the script is not yet available, the tracker stays not ready until start is
            // called.
            if(AvidJsProvider.isAvailable()) {
                this.initialize();
            }

        }
    }

    public void clearWebView() {
        this.setWebView((WebView)null);
    }

    public void executeScript(String script) {
        this.adWebView.runScript(script);
    }

    public void finish() {
        // The flag is set before sending, so a finish requested before readiness is replayed by
        // initialize.
        this.sessionFinished = true;
        this.sendSessionFinish();
    }

    public void sendCommand(String command) {
        this.executeScript(ScriptBuilder.wrapCommand(command));
    }

    public void sendSimpleCommand(String command) {
        this.executeScript(ScriptBuilder.wrapSimpleCommand(command));
    }

    public void sendEvent(String eventName, JSONObject eventData) {
        if(this.isReady()) {
            this.dispatchEvent(eventName, eventData);
        } else {
            this.pendingEvents.add(new PendingEvent(1, eventName, eventData));
        }

    }

    /**
     * Ready is set first because sendSessionFinish checks it; the init script runs before the
     * finish script and the queued events.
     */
    private void initialize() {
        if(!this.adWebView.isEmpty()) {
            this.ready = true;
            this.adWebView.injectAvidJs(AvidJsProvider.getScript());
            this.sendSessionInit();
            this.sendSessionFinish();
            this.flushPendingEvents();
            this.notifyListener();
        }
    }

    private void sendSessionFinish() {
        if(this.isReady() && this.sessionFinished) {
            this.executeScript(ScriptBuilder.sessionFinishedScript());
        }

    }

    private void dispatchEvent(String eventName, JSONObject eventData) {
        String eventDataString = null;
        if(eventData != null) {
            eventDataString = eventData.toString();
        }

        // A null event or an empty JSON string both take the no-data script.
        if(TextUtils.isEmpty(eventDataString)) {
            this.executeScript(ScriptBuilder.eventScriptWithoutData(eventName));
        } else {
            this.executeScript(ScriptBuilder.eventScript(eventName, eventDataString));
        }

    }

    private void sendSessionInit() {
        this.executeScript(ScriptBuilder.sessionInitScript(this.session.getSessionData().toString()));
    }

    private void notifyListener() {
        if(this.listener != null) {
            this.listener.onReady();
        }

    }

    private void flushPendingEvents() {
        // Goes through dispatchEvent rather than sendEvent, so flushed events cannot be queued
        // again.
        for (PendingEvent event : this.pendingEvents) {
            this.dispatchEvent(event.getName(), event.getData());
        }

        this.pendingEvents.clear();
    }

    public interface ReadyListener {
        void onReady();
    }
}
