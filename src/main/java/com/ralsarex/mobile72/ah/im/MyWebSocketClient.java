/*
 * Adapts the websocket library's abstract callbacks to a single replaceable listener, so the chat
 * service can attach to or detach from one socket without subclassing it. Each callback copies the
 * volatile field into a local before testing it, so a removeListener call on another thread
 * between the test and the call cannot cause a NullPointerException. Events that arrive while no
 * listener is set are dropped.
 */
package com.ralsarex.mobile72.ah.im;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Websocket client of the chat service; hands the socket events on to one listener.
 */
public class MyWebSocketClient extends WebSocketClient {

    public interface WebSocketClientListener {
        void onOpen(ServerHandshake handshakedata);

        void onMessage(String message);

        void onClose(int code, String reason, boolean remote);

        void onError(Exception ex);
    }

    // set and cleared on the main thread, read on the socket thread
    private volatile WebSocketClientListener mListener;

    /**
     * new URI throws URISyntaxException for a malformed url before any socket exists; constructing
     * the client does not connect it.
     */
    public MyWebSocketClient(String url) throws URISyntaxException {
        super(new URI(url));
    }

    public void setWebSocketClientListener(WebSocketClientListener listener) {
        mListener = listener;
    }

    /**
     * Later events are dropped, but the socket itself is left as it is.
     */
    public void removeListener() {
        mListener = null;
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        WebSocketClientListener listener = mListener;
        if (listener != null) {
            listener.onOpen(handshakedata);
        }
    }

    @Override
    public void onMessage(String message) {
        WebSocketClientListener listener = mListener;
        if (listener != null) {
            listener.onMessage(message);
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        WebSocketClientListener listener = mListener;
        if (listener != null) {
            listener.onClose(code, reason, remote);
        }
    }

    @Override
    public void onError(Exception ex) {
        WebSocketClientListener listener = mListener;
        if (listener != null) {
            listener.onError(ex);
        }
    }
}
