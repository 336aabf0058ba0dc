package org.tormevel.base.http;

/**
 * The wrapper every API answer comes in: {"code": "...", "message": "...", "data": ...}.
 * code "1000" means success. The class stays open, with a no-arg constructor, because model beans
 * extend it and HttpResultCall creates it by reflection to report a failed request.
 */
public class HttpResult<T> {
    public String code;
    public String message;
    public T data;

    public HttpResult() {
    }

    @Override
    public String toString() {
        return "HttpResult{code=" + code + ", message=" + message + ", data=" + data + "}";
    }
}
