// Stand-in for the QQ Open SDK's HTTP status exception.
package com.tencent.open;

public class HttpStatusException extends Exception {

    public HttpStatusException(String message) {
        super(message);
    }
}
