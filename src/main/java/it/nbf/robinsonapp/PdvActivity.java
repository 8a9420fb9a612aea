/*
 * Screen with no behaviour of its own beyond android.app.Activity.
 */
package it.nbf.robinsonapp;

import android.app.Activity;

public class PdvActivity extends Activity {
}
