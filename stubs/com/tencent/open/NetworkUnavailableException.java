// Stand-in for the QQ Open SDK's no-network exception.
package com.tencent.open;

public class NetworkUnavailableException extends Exception {

    public NetworkUnavailableException(String message) {
        super(message);
    }
}
