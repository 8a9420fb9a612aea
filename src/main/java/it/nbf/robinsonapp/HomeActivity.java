/*
 * Empty Activity subclass, opened after saving under an unknown MAINFUNCTION.
 */
package it.nbf.robinsonapp;

import android.app.Activity;

public class HomeActivity extends Activity {
}
