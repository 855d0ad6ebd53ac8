package com.daldelia.isweetysdk;

/**
 * Results of the SDK for the client (implemented by the game's title screen).
 */
public interface daldeLiaListener {

    void bindingCallback(Boolean success);

    void getCodeCallback(String token);

    void autoSharingCallback(Boolean success, String message);

    void getAuthFriendListCallback(String json);

    void getRequestSubjectCallback(String json);

    void FB_getUserInfoCallback(String json);

    void FB_fetchInvitableFriendCallback(String json);
}
