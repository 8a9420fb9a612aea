/*
 * Shared helpers for screens that make server calls and receive onProfileResponse. They hold a
 * slot for the running task and a connectivity flag set by checkStatus. The colour setters prefix
 * each hex string with lbl_prefcolor and skip values that Color.parseColor rejects.
 */
package it.nbf.robinsonapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.applibrary.RemoteCallListener;

import org.w3c.dom.Document;

/** Base of the screens that call the server: the running call, the network status and the colours of the preferences. */
public abstract class RemoteCallActivity extends Activity implements RemoteCallListener {

    /**
     * The call in flight. Tests wait on it, and it stays the same object when a confirm sends
     * nothing.
     */
    protected AsyncTask<Void, Void, Document> task;

    /**
     * False until checkStatus runs and finds a connected active network.
     */
    protected boolean statusOk = false;

    public void hideKeyboard() {
        // Null when nothing has focus, in which case there is no keyboard window to hide.
        View focused = getCurrentFocus();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    public void checkStatus() {
        // getActiveNetworkInfo gives null when there is no network, which counts as not connected.
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        statusOk = network != null && network.isConnected();
    }

    public void applyHeaderStyle(LinearLayout header, TextView title, String bgColor, String fgColor) {
        applyColors(header, bgColor, title, fgColor);
    }

    public void applyBackgroundColor(LinearLayout layout, String bgColor) {
        try {
            layout.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + bgColor));
        } catch (Exception e) {
        }
    }

    public void applyButtonStyle(Button button, String bgColor, String fgColor) {
        applyColors(button, bgColor, button, fgColor);
    }

    /** Background of view and text colour of text, each lbl_prefcolor + hex; what doesn't parse stays as it is. */
    private void applyColors(View view, String bgColor, TextView text, String fgColor) {
        try {
            view.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + bgColor));
            // Order matters here: if bgColor parses and fgColor doesn't, the background has
            // already changed and the text keeps its colour.
            text.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + fgColor));
        } catch (Exception e) {
        }
    }

    public Drawable tintDrawable(Drawable drawable, String color) {
        try {
            // mutate() keeps the tint off other drawables that share the same loaded state. The
            // same drawable comes back even when the colour fails to parse.
            drawable.mutate().setColorFilter(Color.parseColor(getString(R.string.lbl_prefcolor) + color), PorterDuff.Mode.SRC_IN);
        } catch (Exception e) {
        }
        return drawable;
    }
}
