// Stand-in for the Facebook SDK's AccessToken: the token string and the current token, which the
// login stand-in (LoginManager) sets on sign-in and clears on logOut.
package com.facebook;

public final class AccessToken {
    private static volatile AccessToken sCurrentAccessToken;

    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrentAccessToken = accessToken;
    }
}
