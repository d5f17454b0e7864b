/*
 * Groups a key, a session string and an Endpoint. The only constructor takes all three, so there
 * is no no-argument form.
 */
package com.selrelix.appsewing.Entity;

public class LoginResponse {
    public Endpoint endpoint;
    public String key;
    public String session;

    public LoginResponse(String key, String session, Endpoint endpoint) {
        this.key = key;
        this.session = session;
        this.endpoint = endpoint;
    }
}
