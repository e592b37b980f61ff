// Stand-in for the legacy Weibo SDK's access token: a token and an absolute expiry time in milliseconds.
package com.weibo.sdk.android;

public class Oauth2AccessToken {

    private String token = "";
    private long expiresTime = 0;

    public Oauth2AccessToken() {
    }

    /**
     * expiresIn is in seconds from now.
     */
    public Oauth2AccessToken(String token, String expiresIn) {
        this.token = token;
        try {
            this.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        } catch (NumberFormatException e) {
            this.expiresTime = 0;
        }
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    public boolean isSessionValid() {
        return token != null && token.length() > 0 && expiresTime != 0
                && System.currentTimeMillis() < expiresTime;
    }
}
