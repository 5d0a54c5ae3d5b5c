/*
 * Adds to the JSON-RPC endpoint a map of server-reported info values, which YaJeClient fills from
 * the "yaje.srvrefer" reply. isYajeSec and isSecToken read the integer flags "security_key" and
 * "security_token". Each returns true only when the stored value equals Integer 1, and false when
 * the key is absent. Both constructors fix the version to JSONRPC_VERSION_20, and YaJeClient later
 * overrides it with setVersion.
 */
package org.quarovo.lib.net;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Defines an Endpoint in the YAJE context. The class basically extends the
 * JSONRPC endpoint to support a few data structure from Yaje
 * 
 */
public class YaJeEndpoint extends RPCEndpoint {

    private Map<String, Object> infos = new HashMap<String, Object>();

    protected Map<String, Object> getInfos() {
        return infos;
    }

    /**
     * Keeps the given map itself rather than a copy, so later changes to that map show through
     * here.
     */
    protected void setInfos(Map<String, Object> infos) {
        this.infos = infos;
    }

    public YaJeEndpoint(String uri) throws Exception {
        super(uri, JSONRPC_VERSION_20);
    }

    public YaJeEndpoint(String host, int port, String requesturi, String protocol) throws Exception {
        super(host, port, requesturi, protocol, JSONRPC_VERSION_20);

    }

    public void addInfo(String n, Object v) {
        infos.put(n, v);
    }

    public Object getInfo(String n) {
        if (infos.containsKey(n)) {
            return infos.get(n);
        } else {
            return null;
        }

    }

    public boolean isYajeSec() {
        Integer x = (Integer) getInfo("security_key");
        if (x != null) {
            if (x.equals(new Integer(1))) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }


    /**
     * YaJeClient checks this on every non-system call to decide whether to prepend its security
     * token.
     */
    public boolean isSecToken() {
        Integer x = (Integer) getInfo("security_token");
        if (x != null) {
            if (x.equals(new Integer(1))) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
