package com.telsario.tct.interfaces;

public interface CallBackListener
{
    /**
     * result is "success" or "fail".
     */
    void callback(String result);
}
