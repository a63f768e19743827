package com.pelvatix.bluemythglobal;

import java.util.ArrayList;
import java.util.List;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginResult;

/**
 * The app's MainActivity with a web view that keeps each plugin result, as "callbackId STATUS message",
 * instead of handing it to JavaScript; exec plays the page's cordova.exec("ManagerLib", ...).
 */
public class Host extends MainActivity {
    private final List<String> results = new ArrayList<>();
    private final List<Thread> senders = new ArrayList<>();
    private int callbackId = 0;

    @Override
    protected CordovaWebView makeWebView() {
        return new CordovaWebViewImpl(makeWebViewEngine()) {
            @Override
            public void sendPluginResult(PluginResult r, String id) {
                // Cordova drops the placeholder that keeps a callback open; so does this.
                if (r.getStatus() == PluginResult.Status.NO_RESULT.ordinal() && r.getKeepCallback()) return;
                String message = r.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? r.getStrMessage() : r.getMessage();
                synchronized (results) {
                    results.add(id + " " + PluginResult.Status.values()[r.getStatus()] + " " + message);
                    senders.add(Thread.currentThread());
                    results.notifyAll();
                }
            }
        };
    }

    /**
     * Calls the action under a new callback id and waits up to ten seconds for its first result; gives
     * every result of that id received by then, a line each, or null if none came.
     */
    public String exec(String action, String argsJson) throws InterruptedException {
        String id = "ManagerLib" + (++callbackId);
        appView.getPluginManager().exec("ManagerLib", action, id, argsJson);
        long end = System.currentTimeMillis() + 10000;
        List<String> answers = new ArrayList<>();
        List<Thread> answerSenders = new ArrayList<>();
        synchronized (results) {
            while (true) {
                for (int i = 0; i < results.size(); i++) {
                    if (results.get(i).startsWith(id + " ")) {
                        answers.add(results.get(i));
                        answerSenders.add(senders.get(i));
                    }
                }
                long left = end - System.currentTimeMillis();
                if (!answers.isEmpty() || left <= 0) break;
                results.wait(left);
            }
        }
        // A page hears an answer only after the plugin has finished sending it (ManagerLib clears its
        // login field just after the send), so the thread that answered is let finish first.
        for (Thread sender : answerSenders) {
            if (sender != Thread.currentThread()) sender.join(Math.max(1, end - System.currentTimeMillis()));
        }
        return answers.isEmpty() ? null : String.join("\n", answers);
    }
}
