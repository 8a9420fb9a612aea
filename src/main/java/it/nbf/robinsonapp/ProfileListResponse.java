/*
 * Wraps a parsed reply and reads its errorMessage, message and field elements by tag name.
 * ProfileRegisterResponse shares text for the same lookups.
 */
package it.nbf.robinsonapp;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The server's reply to PROFILECOMPLETELIST: the fields of the profile form. */
public class ProfileListResponse {

    private final Document reply;

    public ProfileListResponse(Document reply, Context context) {
        this.reply = reply;
    }

    /** The text of the reply's first element named tag, "" when there is none. */
    static String text(Document reply, String tag) {
        // Searches the whole tree, so a matching element at any depth counts, taking the first in
        // document order.
        NodeList nodes = reply.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "";
    }

    public String getErrorMessage() {
        return text(reply, "errorMessage");
    }

    public String getMessage() {
        return text(reply, "message");
    }

    /**
     * Builds a fresh list on each call, in document order, so a field's index is its position in
     * the reply.
     */
    public List<ProfileField> getFields() {
        List<ProfileField> fields = new ArrayList<ProfileField>();
        NodeList nodes = reply.getElementsByTagName("field");
        for (int i = 0; i < nodes.getLength(); i++) {
            fields.add(new ProfileField((Element) nodes.item(i)));
        }
        return fields;
    }
}
