package com.prilelor.share;

public class ShareResultCall {
    public static ShareResultCall call;
    public ShareResultCall(){
        this.call=this;
    }

    /**
     *
     * @param code 0 成功 1 取消 2 失败
     */
    public void call(int code){
        // Clears the static instance, so each instance handles one result.
        call=null;
    }
}
