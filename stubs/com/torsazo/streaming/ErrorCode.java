// Stand-in for the Torsazo streaming SDK's recognizer error codes; toString() is the text shown to the user.
package com.torsazo.streaming;

public enum ErrorCode {
    NO_SPEECH("没有听清，请再说一遍"),
    NETWORK_ERROR("网络连接失败，请检查网络"),
    SERVER_ERROR("服务器出错了，请稍后再试");

    private final String message;

    ErrorCode(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
