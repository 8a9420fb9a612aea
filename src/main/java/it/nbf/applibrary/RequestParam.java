/*
 * Immutable name and value pair that RemoteCallTask URL-encodes into the POST body.
 */
package it.nbf.applibrary;

/** One form field of a remote call: posted as name=value beside the call's fun. */
public class RequestParam {

    private final String name;
    /**
     * Must not be null, because encoding a null would throw and fail the whole call.
     */
    private final String value;

    public RequestParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
