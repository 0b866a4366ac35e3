/*
 * Value object for one parsed Unity request: the routing uri, the reqId echoed back in async
 * callbacks, the sync/async call type, and a raw payload string that each handler parses itself.
 */
package com.talvavia.snake.unity;

public class UnityCallNativeReq {

    /**
     * Only CALL_TYPE_SYNC is ever compared, so isSyncCall treats every value other than 0 as
     * async.
     */
    public static final int CALL_TYPE_SYNC = 0;
    public static final int CALL_TYPE_ASYNC = 1;

    private String uri;         // 参数的uri
    private long reqId;         // 请求的id, callback回调的时候会携带这个id
    private int callType;       // 调用的类型, 同步还是异步
    private String reqData;     // 具体的参数, 可以根据不同的uri进行解析

    public UnityCallNativeReq(String uri, long reqId, int callType, String reqData){
        this.uri = uri;
        this.reqId = reqId;
        this.callType = callType;
        this.reqData = reqData;
    }

    public String getUri() {
        return uri;
    }

    public long getReqId() {
        return reqId;
    }

    public String getData() {
        return reqData;
    }

    public boolean isSyncCall() {
        return callType == CALL_TYPE_SYNC;
    }
}
