/*
 * Callback that a finished RemoteCallTask invokes on its activity with the parsed reply or the
 * failure.
 */
package it.nbf.applibrary;

import org.w3c.dom.Document;

/** The screen that a RemoteCallTask answers: obj is the reply, or null with errore when the call failed. */
public interface RemoteCallListener {

    void onProfileResponse(Boolean success, Document obj, String callingfun, String errore);
}
