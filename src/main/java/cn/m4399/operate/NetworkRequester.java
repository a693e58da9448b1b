/*
 * Wraps ConnectivityManager.requestNetwork to ask for an Internet-capable Wi-Fi network with a 10
 * second timeout. The listener receives the system callback along with the network so it can pass
 * it back to release, which unregisters the request.
 */
package cn.m4399.operate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

/**
 * Asks the system for a Wi-Fi network. The listener hears the network, or null when none comes
 * within the timeout.
 */
public class NetworkRequester {
    /**
     * 10,000 ms. If no matching network appears in that time, onUnavailable runs and the listener
     * hears null.
     */
    private static final int TIMEOUT_MS = 10 * 1000;
    private final ConnectivityManager cm;

    private NetworkRequester(Context context) {
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * @param context null for the SDK's app context
     */
    public static NetworkRequester create(Context context) {
        // A null context falls back to AppContext's, which is itself null before start; the
        // constructor then throws NullPointerException.
        return new NetworkRequester(context != null ? context : AppContext.getContext());
    }

    public void request(final Listener listener) {
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
        // The requestNetwork overload that takes a timeout requires API 26.
        cm.requestNetwork(request, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                listener.onNetworkAvailable(network, this);
            }

            @Override
            public void onUnavailable() {
                listener.onNetworkAvailable(null, this);
            }
        }, TIMEOUT_MS);
    }

    /**
     * Unregistering a callback that is not registered throws IllegalArgumentException. It is
     * caught here, so releasing twice only logs a warning.
     */
    public void release(ConnectivityManager.NetworkCallback callback) {
        try {
            cm.unregisterNetworkCallback(callback);
        } catch (IllegalArgumentException e) {
            Logger.warn("Release network callback: %s", e.getMessage());
        }
    }

    public interface Listener {
        void onNetworkAvailable(Network network, ConnectivityManager.NetworkCallback callback);
    }
}
