/*
 * Holds the reply to one command: the ID of the command it answers, an integer result code, an
 * error string, and a Gson JsonObject carrying any payload. Nothing here interprets the result
 * code; callers decide what counts as success and read fields out of info.
 */
package com.quadanex.cleanrobot.bean;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class Response implements Serializable {
    private int cmdId;
    private int result;
    private String errstr;
    /**
     * Stored and returned by reference, so changes made to the returned JsonObject change this
     * response.
     */
    private JsonObject info;

    public Response() {

    }

    public int getCmdId() {
        return cmdId;
    }

    public String getErrstr() {
        return errstr;
    }

    public JsonObject getInfo() {
        return info;
    }

    public int getResult() {
        return result;
    }

    public void setCmdId(int cmdId) {
        this.cmdId = cmdId;
    }

    public void setErrstr(String errstr) {
        this.errstr = errstr;
    }

    public void setInfo(JsonObject info) {
        this.info = info;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "Response{" +
                "cmdId=" + cmdId +
                ", result=" + result +
                ", errstr='" + errstr + '\'' +
                ", info=" + info +
                '}';
    }
}
