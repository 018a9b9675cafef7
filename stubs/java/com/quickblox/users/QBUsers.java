// Stand-in for the QuickBlox SDK's QBUsers: sign-up, sign-in and user look-ups, answered from the
// stand-in's server (LocalServer). Returned users carry no password, as the SDK's do.
package com.quickblox.users;

import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.core.server.LocalServer;
import com.quickblox.core.server.Performer;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;

public class QBUsers {

    /** A new user with a new id; fails when the login is taken. */
    public static Performer<QBUser> signUp(QBUser user) {
        return new Performer<>(() -> LocalServer.signUp(user));
    }

    /** The user with this login, if the password matches. */
    public static Performer<QBUser> signIn(QBUser user) {
        return new Performer<>(() -> LocalServer.signIn(user));
    }

    /** Signs up, then in; fails when the login is taken. */
    public static Performer<QBUser> signUpSignInTask(QBUser user) {
        return new Performer<>(() -> {
            LocalServer.signUp(user);
            return LocalServer.signIn(user);
        });
    }

    public static Performer<ArrayList<QBUser>> getUsers(QBPagedRequestBuilder requestBuilder) {
        return new Performer<>(() -> LocalServer.getUsers(requestBuilder.getPage(), requestBuilder.getPerPage()));
    }

    public static Performer<QBUser> getUser(int userId) {
        return new Performer<>(() -> LocalServer.getUser(userId));
    }
}
