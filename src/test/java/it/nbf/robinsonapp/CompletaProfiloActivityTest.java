/*
 * Robolectric tests of the profile screen against a RemoteCallServer on port 8080, rebuilt from
 * stubs/profile.xml before each test and stopped after it. open builds the intent and runs the
 * activity through setup. awaitReply then blocks on activity.task and drains the main looper, so
 * the reply is handled before any assertion. The server keeps saved values in memory for its
 * lifetime, so a screen reopened within one test shows what the previous confirm sent.
 */
package it.nbf.robinsonapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.RemoteCallServer;

/** The profile screen opened as Android opens it, talking over the wire to the stub server of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class CompletaProfiloActivityTest {

    // positions of the fields in stubs/profile.xml, which are their views' ids
    private static final int NOME = 0, COGNOME = 1, NASCITA = 2, SESSO = 3, TESSERA = 5, EMAIL = 6, TELEFONO = 7,
            PASSWORD = 8, CONFERMA = 9, PRIVACY = 10, NEWSLETTER = 11;

    /**
     * Replaced by aSelectWithoutOptionsShowsNoDropDown; stopServer stops whichever instance is
     * current.
     */
    private RemoteCallServer server;

    @Before
    public void startServer() throws Exception {
        // Binding fails, and with it each test, if port 8080 is already taken.
        server = new RemoteCallServer(8080, "stubs/profile.xml");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private CompletaProfiloActivity open(String mainFunction) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompletaProfiloActivity.class)
                .putExtra("MAINFUNCTION", mainFunction).putExtra("TITOLO", "Titolo");
        // PARAM01 to PARAM06 carry valore1 to valore6, which the save test expects to be forwarded
        // to the next screen.
        for (int i = 1; i <= 6; i++) {
            intent.putExtra("PARAM0" + i, "valore" + i);
        }
        // setup() drives create, start and resume, so the list call is already in activity.task
        // when awaitReply reads it.
        CompletaProfiloActivity activity = Robolectric.buildActivity(CompletaProfiloActivity.class, intent).setup().get();
        awaitReply(activity);
        return activity;
    }

    private static void awaitReply(CompletaProfiloActivity activity) throws Exception {
        // get waits up to 10 seconds for the background work and throws TimeoutException past
        // that. idle() then runs what the main looper holds, onPostExecute included.
        activity.task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm(CompletaProfiloActivity activity) {
        activity.findViewById(R.id.completaprofilo_btnConferma).performClick();
    }

    private static EditText edit(Activity activity, int field) {
        return (EditText) activity.findViewById(field);
    }

    /**
     * Reads the newest dialog. With none shown, getLatestAlertDialog gives null and this throws.
     */
    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void opensTheColouredFormThatTheServerDescribes() throws Exception {
        CompletaProfiloActivity activity = open("HOME");

        LinearLayout header = (LinearLayout) activity.findViewById(R.id.completaprofilo_Header);
        assertEquals(Color.parseColor("#0D47A1"), ((ColorDrawable) header.getBackground()).getColor());
        Button confirm = (Button) activity.findViewById(R.id.completaprofilo_btnConferma);
        assertEquals("Avanti", confirm.getText().toString());

        // 3 groups of divider, title and divider; 12 fields; a divider between the fields of a group
        LinearLayout form = (LinearLayout) activity.findViewById(R.id.completaprofilo_modificaLayout);
        // Worked count: groups of 6, 2 and 4 fields need 5, 1 and 3 dividers, so 9 + 12 + 9 = 30
        // rows.
        assertEquals(9 + 12 + 9, form.getChildCount());
        List<String> texts = new ArrayList<String>();
        // Every row must be a LinearLayout. Dividers have no children and are skipped, leaving 3
        // titles and 12 labels.
        for (int i = 0; i < form.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) form.getChildAt(i);
            if (row.getChildCount() > 0) {
                texts.add(((TextView) row.getChildAt(0)).getText().toString());
            }
        }
        assertEquals("[Dati anagrafici, Nome, Cognome, Data di nascita, Sesso, Numero di figli, Numero tessera, "
                + "Contatti, E-mail, Telefono, Sicurezza, Nuova password, Ripeti la password, "
                + "Accetto l'informativa sulla privacy, Desidero ricevere la newsletter]", texts.toString());

        assertEquals("Mario", edit(activity, NOME).getText().toString());
        assertEquals("01/01/1990", edit(activity, NASCITA).getText().toString());
        assertEquals("Femmina", ((Spinner) activity.findViewById(SESSO)).getSelectedItem());
        // The Numero tessera field shows its value but can't be edited.
        assertFalse(edit(activity, TESSERA).isEnabled());
        assertEquals("C000123", edit(activity, TESSERA).getText().toString());
        assertTrue(edit(activity, PASSWORD).getTransformationMethod() instanceof PasswordTransformationMethod);
        assertTrue(((CheckBox) activity.findViewById(PRIVACY)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(NEWSLETTER)).isChecked());
        // checkStatus has run, and Robolectric's default network counts as connected.
        assertTrue(activity.statusOk);
    }

    @Test
    public void typingADateAddsTheSlashesAndClearsADateThatDoesNotExist() throws Exception {
        EditText date = edit(open("HOME"), NASCITA);
        // Each setText replaces the whole text, and a slash follows a complete day or month.
        date.setText("12");
        assertEquals("12/", date.getText().toString());
        date.setText("12/05");
        assertEquals("12/05/", date.getText().toString());
        // February has no 31st, so the whole date is cleared.
        date.setText("31/02/2021");
        assertEquals("", date.getText().toString());
    }

    @Test
    public void confirmingAFormWithFaultsListsEachInOneDialogAndSendsNothing() throws Exception {
        CompletaProfiloActivity activity = open("HOME");
        // Six faults, one per rule: Nome below minLength 2, Cognome empty but required, a
        // two-digit year, a mail address without a domain, letters in the phone number, and
        // passwords that differ.
        edit(activity, NOME).setText("M");
        edit(activity, COGNOME).setText("");
        edit(activity, NASCITA).setText("12/05/20");
        edit(activity, EMAIL).setText("mario@");
        edit(activity, TELEFONO).setText("12ab");
        edit(activity, PASSWORD).setText("segreta1");
        edit(activity, CONFERMA).setText("segreta2");
        AsyncTask<?, ?, ?> listCall = activity.task;

        confirm(activity);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.lbl_erroreoperazione), shadowOf(dialog).getTitle().toString());
        // Messages follow form order, one per line, with the password mismatch last.
        assertEquals(activity.getString(R.string.lbl_campo_minlen, "Nome", "2") + "\n"
                + activity.getString(R.string.lbl_campo_obbligatorio, "Cognome") + "\n"
                + activity.getString(R.string.lbl_campo_formatodata, "Data di nascita") + "\n"
                + activity.getString(R.string.lbl_campo_formatomail, "E-mail") + "\n"
                + activity.getString(R.string.lbl_campo_formatotel, "Telefono") + "\n"
                + activity.getString(R.string.lbl_pwd_non_corrispondono), dialogMessage());
        // No new task means the form was never sent.
        assertSame(listCall, activity.task);
    }

    @Test
    public void confirmingAGoodFormSavesItStoresThePasswordAndOpensTheNextScreen() throws Exception {
        CompletaProfiloActivity activity = open("CARD");
        edit(activity, NOME).setText("Luigi");
        ((Spinner) activity.findViewById(SESSO)).setSelection(0);
        edit(activity, TELEFONO).setText("+393331234567");
        edit(activity, PASSWORD).setText("nuova123");
        edit(activity, CONFERMA).setText("nuova123");
        ((CheckBox) activity.findViewById(NEWSLETTER)).setChecked(true);

        confirm(activity);
        awaitReply(activity);

        // The password typed is stored under pref_password. The screen then finishes, and CARD
        // leads to CardDetailActivity with TITOLO and all six params.
        assertEquals("nuova123", PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_password", ""));
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Titolo", next.getStringExtra("TITOLO"));
        for (int i = 1; i <= 6; i++) {
            assertEquals("valore" + i, next.getStringExtra("PARAM0" + i));
        }

        // Reopening loads from the same server, proving that the values were sent and saved there.
        CompletaProfiloActivity reopened = open("CARD");
        assertEquals("Luigi", edit(reopened, NOME).getText().toString());
        assertEquals("Maschio", ((Spinner) reopened.findViewById(SESSO)).getSelectedItem());
        assertEquals("+393331234567", edit(reopened, TELEFONO).getText().toString());
        assertTrue(((CheckBox) reopened.findViewById(NEWSLETTER)).isChecked());
    }

    @Test
    public void anUnknownMainFunctionOpensHomeWithTheStoredPassword() throws Exception {
        // Nothing is typed here: the loaded values pass, and the password answered by the server,
        // segreta1, is stored.
        CompletaProfiloActivity activity = open("NESSUNA");
        confirm(activity);
        awaitReply(activity);

        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("segreta1", PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_password", ""));
    }

    @Test
    public void aRefusalOrAFailedCallShowsItsErrorAndStaysOnTheScreen() throws Exception {
        CompletaProfiloActivity activity = open("HOME");
        // The server splits the values on '|', so the bar in Ma|rio gives one value more than
        // there are codes, and the server refuses.
        edit(activity, NOME).setText("Ma|rio");
        confirm(activity);
        awaitReply(activity);
        assertTrue(dialogMessage().startsWith("Codici e valori non corrispondono"));

        // With the server down, RemoteCallTask's error text names the ConnectException and the
        // screen stays open.
        server.stop();
        edit(activity, NOME).setText("Mario");
        confirm(activity);
        awaitReply(activity);
        assertTrue(dialogMessage().contains("ConnectException"));
        assertFalse(activity.isFinishing());

        // confirming a form that failed to load sends it empty
        CompletaProfiloActivity unloaded = open("HOME");
        // open returned because the failed list call still ended its task, with a null reply.
        confirm(unloaded);
        awaitReply(unloaded);
        assertTrue(dialogMessage().contains("ConnectException"));
        assertFalse(unloaded.isFinishing());
    }

    @Test
    public void aSelectWithoutOptionsShowsNoDropDown() throws Exception {
        // Restarting on the same port needs the first server stopped.
        server.stop();
        File profile = File.createTempFile("profile", ".xml");
        profile.deleteOnExit();
        // %1$s fills code and label alike, so A, B and C carry their own names.
        String select = "<field code='%1$s' label='%1$s' controlType='SELECT' options='%2$s'/>";
        Files.write(profile.toPath(), ("<profile>" + String.format(select, "A", "") + String.format(select, "B", "Si|No")
                + String.format(select, "C", "") + "</profile>").getBytes(StandardCharsets.UTF_8));
        server = new RemoteCallServer(8080, profile.getPath());

        CompletaProfiloActivity activity = open("HOME");
        // Fields A and C, with empty options, get no view under their positions 0 and 2, while B
        // gets a two-entry spinner.
        assertNull(activity.findViewById(0));
        assertEquals(2, ((Spinner) activity.findViewById(1)).getCount());
        assertNull(activity.findViewById(2));
    }

    @Test
    public void backEndsTheScreenCancelled() throws Exception {
        CompletaProfiloActivity activity = open("HOME");
        // Back must finish with RESULT_CANCELED and a non-null result intent.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent());
        assertTrue(activity.isFinishing());
    }
}
