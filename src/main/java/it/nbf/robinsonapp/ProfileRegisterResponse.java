/*
 * Reads errorMessage, message and password from a registration reply through
 * ProfileListResponse.text.
 */
package it.nbf.robinsonapp;

import android.content.Context;

import org.w3c.dom.Document;

/** The server's reply to PROFILECOMPLETEREG: the user's password once the profile is saved. */
public class ProfileRegisterResponse {

    private final Document reply;

    public ProfileRegisterResponse(Document reply, Context context) {
        this.reply = reply;
    }

    public String getErrorMessage() {
        return ProfileListResponse.text(reply, "errorMessage");
    }

    public String getMessage() {
        return ProfileListResponse.text(reply, "message");
    }

    /**
     * Gives "" when the reply carries no password element.
     */
    public String getPassword() {
        return ProfileListResponse.text(reply, "password");
    }
}
