/*
 * Keeps one static UserFinder and passes getUserLogged calls to it. setUserFinder must run before
 * any lookup; a second set or an earlier lookup throws RuntimeException.
 */
package br.dorrorio.core;

import br.dorrorio.core.wrappers.UserLoginWrapper;

public class UserManager {

    public static interface UserFinder {

        UserLoginWrapper getUserLogged();
    }
    private static UserFinder userFinder = null;

    public static void setUserFinder(UserFinder uf) {
        // Passing null leaves the field empty, so a later call can still set it.
        if (userFinder != null) {
            throw new RuntimeException("UserFinder já está atribuido.");
        }
        userFinder = uf;
    }

    public static UserLoginWrapper getUserLogged() {
        if (userFinder == null) {
            throw new RuntimeException("UserFinder não foi atribuido.");
        }
        return userFinder.getUserLogged();
    }
}
