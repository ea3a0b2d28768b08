/*
 * Collects one request's controller, action, HTTP method and ordered key-value pairs for
 * ServerClient.sendRequest, which reads the public fields directly. Setters return this so calls
 * chain, and every value is turned into a string when added.
 */
package asian.naughtydate.cecommon.server;

import asian.naughtydate.cecommon.data.CodedValue;

import java.util.LinkedList;
import java.util.List;

class ServerParams {
    public String controller;
    public String action;
    /**
     * Keeps insertion order and duplicates; the pairs are sent in exactly this order.
     */
    public LinkedList<ServerParamPair> queryParams = new LinkedList<ServerParamPair>();
    /**
     * Get by default, which puts the pairs in the query string unless the sender asks for a POST.
     */
    public Method method = Method.Get;
    
    static public class ServerParamPair {
        public String key;
        public String value;
        
        public ServerParamPair( String key, String value ) {
            this.key = key;
            this.value = value;
        }
    }
    
    public ServerParams setMethod( Method method ) {
        this.method = method;
        return this;
    }
    
    public ServerParams setController(String controller) {
        this.controller = controller;
        return this;
    }
    
    public ServerParams addParam(String key, int value) {
        this.queryParams.add( new ServerParamPair(key, Integer.toString(value)) );
        return this;
    }
    
    public ServerParams addParam(String key, long value) {
        this.queryParams.add( new ServerParamPair(key, Long.toString(value)) );
        return this;
    }
    
    public ServerParams addParam(String key, CodedValue value) {
        return addParam(key, value.val() );
    }
    
    public ServerParams addParam(String key, String value) {
        this.queryParams.add( new ServerParamPair(key, value) );
        return this;
    }
    
    /**
     * Adds one pair per element under the same key using toString: ["1", 2] under "ids" sends
     * ids=1 and ids=2; an empty list adds nothing and a null element throws NullPointerException.
     */
    public ServerParams addParam(String key, List values) {
        for( Object o: values ) {
            addParam(key, o.toString() );
        }
        return this;
    }
    
    public ServerParams setAction(String action) {
        this.action = action;
        return this;
    }
    
    public enum Method {
        Get,
        Post
    }
}
