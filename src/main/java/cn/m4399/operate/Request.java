package cn.m4399.operate;

import android.net.Network;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP request: GET without parameters, else a form POST.
 */
public class Request {
    public final String url;
    public final Map<String, String> params = new LinkedHashMap<>();
    private final boolean wifi;
    private Network network;

    public Request(String url, Map<String, String> params, boolean wifi) {
        this.url = url;
        this.params.putAll(params);
        this.wifi = wifi;
    }

    public boolean requiresWifi() {
        return wifi;
    }

    /**
     * The connection is then opened on this network.
     */
    public void bindNetwork(Network network) {
        this.network = network;
    }

    public Network network() {
        return network;
    }
}
