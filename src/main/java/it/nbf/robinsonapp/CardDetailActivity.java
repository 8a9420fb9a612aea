/*
 * Empty Activity subclass, opened after a profile saved under MAINFUNCTION CARD.
 */
package it.nbf.robinsonapp;

import android.app.Activity;

public class CardDetailActivity extends Activity {
}
