/*
 * Plain mutable pair of an ask string and a response string, both null until their setters run.
 */
package com.quadanex.cleanrobot.bean;

public class VAssistansInfo {
    private String ask;
    private String response;

    public String getAsk() {
        return ask;
    }

    public String getResponse() {
        return response;
    }

    public void setAsk(String ask) {
        this.ask = ask;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
