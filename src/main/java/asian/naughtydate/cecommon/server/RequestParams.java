/*
 * Holds request parameters as string key/value pairs. The first pair is stored on its own and
 * replaced on each setFirstParam call; addParam appends to an ordered list and keeps duplicates.
 * Both setters return this, so calls can be chained.
 */
package asian.naughtydate.cecommon.server;

import java.util.LinkedList;

public class RequestParams {
    public RequestParams setFirstParam(String key, String value) {
        this.firstParam = new ParamPair(key, value);
        return this;
    }

    public RequestParams addParam(String key, String value) {
        this.paramList.add(new ParamPair(key, value));
        return this;
    }

    public ParamPair firstParam;
    public LinkedList<ParamPair> paramList = new LinkedList<>();

    public static class ParamPair {

        public String key;
        public String value;

        public ParamPair(String Key, String Value) {
            this.key = Key;
            this.value = Value;
        }
    }
}
