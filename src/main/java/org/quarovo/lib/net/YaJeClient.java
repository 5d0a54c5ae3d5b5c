/*
 * Wraps a JSON-RPC client so that remote operations can be called by name and their results turned
 * into Java objects using a data definition fetched from the server. Every constructor records the
 * thread-safety flag and then calls init. init configures options, the endpoint and the transport
 * client, downloads endpoint info with "yaje.srvrefer", and then loads operation definitions with
 * "yaje.yjddl". Public invoke methods resolve the operation name through ddl and prepend the
 * security token when the endpoint demands one. They send the request through the client and
 * unmarshal the first result element against the operation's declared return field.
 */
package org.quarovo.lib.net;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.quarovo.lib.dd.JSONRPC_SystemDescribeStruct;
import org.quarovo.lib.dd.YaJe_DataDefinition;
import org.quarovo.lib.dd.YaJe_Field;
import org.quarovo.lib.dd.YaJe_Operation;
import org.quarovo.lib.dd.YaJe_YJDDL;
import org.quarovo.lib.net.jsonrpc.JSONRPCRequest;
import org.quarovo.lib.net.jsonrpc.JSONRPCResponse;
import org.quarovo.lib.net.jsonrpc.v20.JSONRPCRequest20;

/**
 *
 * An Implementation of the YAJE Client that uses the JSONRPC Protocol to send
 * and receive data
 * 
 */
public class YaJeClient {
    protected YaJeEndpoint endpoint;
    private Map<String, Object> options;
    private YaJe_DataDefinition ddl;
    private JSONRPCClient client;
    private String securityToken;

    /**
     * Must be assigned before init runs, because init hands it to the client factory. Constructors
     * without a threadsafe argument use true.
     */
    private boolean thsafe;

    public void setSecurityToken(String token){
        this.securityToken=token;
    }
    
    public YaJeClient(String uri, String username, String password) throws Exception {
        thsafe = true;
        init(uri, RPCEndpoint.JSONRPC_VERSION_20, null, username, password, null);
    }

    public YaJeClient(String uri, boolean threadsafe, String username, String password) throws Exception {
        thsafe = threadsafe;
        init(uri, RPCEndpoint.JSONRPC_VERSION_20, null, username, password, null);

    }
    
    public YaJeClient(String uri, boolean threadsafe, String username, String password,String realm) throws Exception {
        thsafe = threadsafe;
        init(uri, RPCEndpoint.JSONRPC_VERSION_20, null, username, password, realm);

    }

    public YaJeClient(String uri, String jsonrpcversion, String username, String password) throws Exception {
        thsafe = true;
        init(uri, jsonrpcversion, null, username, password, null);
    }
    
    public YaJeClient(String uri, String jsonrpcversion, String username, String password,String realm) throws Exception {
        thsafe = true;
        init(uri, jsonrpcversion, null, username, password, realm);
    }

    public YaJeClient(String uri, String jsonrpcversion, boolean threadsafe, String username, String password) throws Exception {
        thsafe = threadsafe;
        init(uri, jsonrpcversion, null, username, password, null);
    }

    public YaJeClient(String uri, String jsonrpcversion, boolean threadsafe, String username, String password,String realm) throws Exception {
        thsafe = threadsafe;
        init(uri, jsonrpcversion, null, username,  password,realm);
    }

    public YaJeClient(String uri, HashMap<String, Object> incop, String username, String password) throws Exception {
        thsafe = true;
        init(uri, RPCEndpoint.JSONRPC_VERSION_20, incop, username,  password, null);
    }

    public YaJeClient(String uri, HashMap<String, Object> incop, boolean threadsafe, String username, String password) throws Exception {
        thsafe = threadsafe;
        init(uri, RPCEndpoint.JSONRPC_VERSION_20, incop, username, password, null);
    }

    public YaJeClient(String uri, String jsonrpcversion, HashMap<String, Object> incop, String username, String password) throws Exception {
        thsafe = true;
        init(uri, jsonrpcversion, incop, username,  password, null);
    }

    public YaJeClient(String uri, String jsonrpcversion, HashMap<String, Object> incop, boolean threadsafe, String username, String password) throws Exception {
        thsafe = threadsafe;
        init(uri, jsonrpcversion, incop, username,  password,null);
    }
    
    public YaJeClient(String uri, String jsonrpcversion, HashMap<String, Object> incop, String username, String password,String realm) throws Exception {
        thsafe = true;
        init(uri, jsonrpcversion, incop, username,  password,realm);
    }

    public YaJeClient(String uri, String jsonrpcversion, HashMap<String, Object> incop, boolean threadsafe, String username,  String password,String realm) throws Exception {
        thsafe = threadsafe;
        init(uri, jsonrpcversion, incop, username,  password,realm);
    }
    

    /**
     * The order matters. Options must exist before optionsSetup, and the endpoint version must be
     * set before the client is created from it. Endpoint infos must be loaded before the YJDDL
     * download, because invoke_internal checks endpoint.isSecToken(). ddl must be created before
     * the download, because unmarshalling the download's result goes through ddl.
     */
    private void init(String uri, String jsonrpcversion, Map<String, Object> incop, String username, String password,String realm) throws Exception {
        buildDefaultOptions();
        if (incop != null) {
            optionsSetup(incop);
        }
        endpoint = new YaJeEndpoint(uri);
        endpoint.setVersion(jsonrpcversion);
        client = JSONRPCClientFactory.getClientForTransportMode(endpoint,thsafe);
        client.setUsernameAndPassword(username, password,realm);
        endpoint.setInfos(download_endpointinfo());
        ddl = new YaJe_DataDefinition();
        ddl.addDataFromYJDDL(download_YJDDL());

    }

    /**
     * Only keys already present in the defaults are copied. For example, incop {"debug":1, "x":5}
     * updates "debug" and ignores "x". Because of this, it depends on buildDefaultOptions having
     * run first.
     */
    protected void optionsSetup(Map<String, Object> incop) {
        Set<String> keyset = options.keySet();
        if (keyset != null) {
            for (String key : keyset) {
                if (incop.containsKey(key)) {
                    options.put(key, incop.get(key));
                }
            }
        }

    }

    protected void buildDefaultOptions() {
        options = new HashMap<String, Object>();
        options.put("debug", new Integer(0));
    }

    public Object getOption(String n) {
        if (options.containsKey(n)) {
            return options.get(n);
        } else {
            return null;
        }

    }

    /**
     * True only when the "debug" option equals Integer 1. A missing option, 0, or any other
     * integer gives false. The cast fails if a caller supplied a non-Integer value for "debug".
     */
    public boolean isDebug() {
        Integer x = (Integer) getOption("debug");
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
     * The copy shares the same infos map object as the client's endpoint, so addInfo on either is
     * visible in both. Its version comes from the YaJeEndpoint constructor rather than from the
     * version passed to this client.
     */
    public YaJeEndpoint getRemoteEndpoint() throws Exception {
        YaJeEndpoint re = new YaJeEndpoint(endpoint.getUri());
        re.setInfos(endpoint.getInfos());
        return re;

    }

    /**
     * Sent straight through the transport client rather than invoke_internal, because no operation
     * definitions are loaded yet. The server info is the "info" object inside the first result
     * element, and its entries are copied key by key into a new HashMap.
     */
    private Map<String, Object> download_endpointinfo() throws Exception {
        Map<String, Object> infos;
        JSONRPCResponse res = client.invokeMethod("yaje.srvrefer", null);
        System.out.println("size is: " + res.getResult());
        JSONObject result = ((JSONObject) res.getResult().get(0)).getJSONObject("info");

        infos = new HashMap<String, Object>();
        for (Object key : result.keySet()) {
            String skey = (String) key;
            infos.put(skey, result.get(skey));
        }

        return infos;

    }

    /**
     * The operation is built here instead of being looked up in ddl, which is still empty at this
     * point. Its return field names the YaJe_YJDDL class, so the unmarshalled result can be cast
     * to it.
     */
    private YaJe_YJDDL download_YJDDL() throws Exception {
        YaJe_Operation yajeop = new YaJe_Operation("yaje.yjddl");
        yajeop.set_returnParam(new YaJe_Field(null, YaJe_YJDDL.class.getCanonicalName()));
        return (YaJe_YJDDL) invoke_internal(yajeop, null, false, null);

    }

    /**
     * Uses the client's default timeout. The timeout overloads below pass their own value through
     * the same path.
     */
    public Object invokeOperation(String operationName, List<Object> params) throws Exception {
        return invoke_internal(operationName, params, false, null);

    }

    public void invokeNotification(String operationName, List<Object> params) throws Exception {
        invoke_internal(operationName, params, true, null);

    }

    public Object invokeOperation(String operationName, int timeout,List<Object> params) throws Exception {
        return invoke_internal(operationName, params, false, null,timeout);

    }

    public void invokeNotification(String operationName,int timeout, List<Object> params) throws Exception {
        invoke_internal(operationName, params, true, null,timeout);

    }

    /**
     * An unknown operation name throws before any request is sent.
     */
    private Object invoke_internal(String operationName, List<Object> params, boolean notification, String extract) throws Exception {
        YaJe_Operation yajeop = ddl.getOperationByName(operationName);
        if (yajeop != null) {
            return invoke_internal(yajeop, params, notification, extract);
        } else {
            throw new Exception("Unable to find operation '" + operationName + "'");
        }
    }

    private Object invoke_internal(String operationName, List<Object> params, boolean notification, String extract,int timeout) throws Exception {
        YaJe_Operation yajeop = ddl.getOperationByName(operationName);
        if (yajeop != null) {
            return invoke_internal(yajeop, params, notification, extract, timeout);
        } else {
            throw new Exception("Unable to find operation '" + operationName + "'");
        }
    }
    
    private Object invoke_internal(YaJe_Operation yajeop, List<Object> params, boolean notification, String extract) throws Exception {
        return invoke_internal(yajeop, params, notification, extract,client.getDefaultTimeout());
    }

    /**
     * Builds a version 2.0 request with a null id.
     */
    private Object invoke_internal(YaJe_Operation yajeop, List<Object> params, boolean notification, String extract, int timeout) throws Exception {
        JSONRPCRequest rq = new JSONRPCRequest20(null, yajeop.getFullname(), params);
        //add the security token parameter
        if(endpoint.isSecToken() && (!yajeop.isSystemCall()) ){
            if(securityToken==null){
                throw new Exception("Server is operating with Security Token ... and there is no sectoken set");
            }else{
                rq.getParams().add(0, securityToken);
            }
        }
        // An operation with no return field is sent as a notification and yields null, even when
        // called through invokeOperation. Otherwise only element 0 of the result list is validated
        // and unmarshalled against the return field.
        if (!notification && yajeop.get_returnParam() != null) {
            JSONRPCResponse res = client.invoke(rq.getMethod(), rq.getParams(), false, extract,timeout);
            return ddl.validateDataCompatibilityAndUnmarshall(res.getResult().get(0), yajeop.get_returnParam());

        } else {
            client.invoke(rq.getMethod(), rq.getParams(), true, extract,timeout);
            return null;
        }

    }

    /**
     * Builds the operation locally with return type JSONRPC_SystemDescribeStruct and adt 0. It
     * passes "description" as the extract argument to the client.
     */
    public JSONRPC_SystemDescribeStruct getSystemDescribe() throws Exception {
        YaJe_Operation yop = new YaJe_Operation("system.describe");
        YaJe_Field yf = new YaJe_Field();
        yf.setAdt(0);
        yf.setType(JSONRPC_SystemDescribeStruct.class.getCanonicalName());
        yop.setReturnParam(yf);
        return (JSONRPC_SystemDescribeStruct) invoke_internal(yop, null, false, "description");

    }

    public YaJe_YJDDL getCurrentYJDDL() {
        return ddl.buildYJDDL();
    }

    public List<String> getAllNamespaces() {
        return ddl.getAllNamespaces();
    }

    public List<YaJe_Operation> getOperationsByNamespace(String namespace) {
        return ddl.getOperationsByNamespace(namespace);
    }

    public String getTypeStringTranslation(YaJe_Field x) throws Exception {
        return ddl.getJavaTypeConversionAsString(x);
    }

    /**
     * Uses the client's two-argument credential setter, so no realm is passed, unlike the
     * constructors.
     */
    public void setUsernameAndPassword(String username, String password){
        client.setUsernameAndPassword(username, password);
    }
}
