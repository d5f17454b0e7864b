package com.selrelix.appsewing.Entity;

/**
 * A worker's answer to the pre-login (GET /login/mes/app?user=&code=&salt=): the token joins the
 * group login, supplier chooses the ICodeSplit rules.
 */
public class UserResponse {
    public String name;
    public int supplier;
    public String token;
    public int user;

    public String getName() {
        return this.name;
    }

    public int getUser() {
        return this.user;
    }
}
