/*
 * Builds a profile-completion form from a field list sent by the server, then sends the entered
 * values back. onCreate styles the screen and starts a PROFILECOMPLETELIST remote call. Its reply
 * reaches onProfileResponse, which appends one row per field to container and records each row's
 * child index in rowIndexes. submitProfile later walks fields and rowIndexes in step, reads the
 * widget at position 1 of each row, validates it and posts the codes and values joined by pipes as
 * PROFILECOMPLETEREG. The reply to that call stores the returned password and opens the screen
 * named by the MAINFUNCTION extra.
 */
package it.nbf.robinsonapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import it.nbf.applibrary.RequestParam;
import it.nbf.applibrary.RemoteCallTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.w3c.dom.Document;

/**
 * The form exists only after the list reply arrives. fields, rowIndexes and container must stay
 * aligned, because submitProfile finds every input only by going from field index to row index to
 * child 1.
 */
public class CompletaProfiloActivity extends RemoteCallActivity {

	
	/**
	 * Default shared preferences, assigned in onCreate before the first remote call starts, so the
	 * colour lookups in onProfileResponse can use it. It also receives pref_password after a
	 * successful registration.
	 */
	private SharedPreferences prefs;

    /**
     * Option labels of the select field being built. They are overwritten for each SELECT field,
     * so after the form is built they hold only the last one.
     */
    private String[] options;

    /**
     * Scratch index of the matching option while a spinner is built. It is reset to 0 after each
     * use so the next spinner starts from 0.
     */
    private Integer spinnerIndex=0;

    /**
     * Vertical layout that receives every divider, group title and field row in order; the values
     * in rowIndexes are child positions in it.
     */
    private LinearLayout container;

    // Index inside the container of the row that holds each field
    private int[] rowIndexes;

    /**
     * Field descriptions from the list reply, in display order. Index i here matches rowIndexes[i]
     * and the view id given to the field's widget.
     */
    private List<ProfileField> fields = new LinkedList<ProfileField>();

    /**
     * Shared by all date watchers. It is set when a change inserts no characters, and cleared once
     * a missing separator is put back; it decides which branch afterTextChanged takes.
     */
    private Boolean slashPending =false;

    /**
     * Every field label created, in creation order; this list is only appended to.
     */
    private List<TextView> labels = new ArrayList<TextView>();

    /**
     * Group code of the last group title drawn; a new title is drawn only when a field's group
     * code differs from it. It is not reset between replies.
     */
    private String lastGroup="";

    /**
     * Date inputs are kept here, apart from the per-field editbox, so each watcher can reach its
     * own box by list position.
     */
    private List<EditText> dateInputs = new ArrayList<EditText>();
    /**
     * Position of the newest entry in dateInputs. It starts at -1 so the first increment gives 0.
     */
    private int dateIndex=-1;

    /**
     * Handles the replies of both remote calls, chosen by callingfun. A failed call shows errore.
     * A reply with a non-empty error message or message shows that text in a dialog. Only when
     * both are empty does the list reply build the form or the register reply move to the next
     * screen. Any exception thrown on the way ends in the generic lbl_erroreope dialog from the
     * outer catch.
     */
    @Override
    public void onProfileResponse(Boolean success,Document obj,String callingfun,String errore) {
        try
        {

            if (success==true)
            {
                if (callingfun.equals("PROFILECOMPLETELIST")) {
                    ProfileListResponse to = new ProfileListResponse(obj,this);

                    // A non-empty error message stops here; nothing is added to container.
                    if (!to.getErrorMessage().equals("")) {
                        AlertDialog alert = new AlertDialog.Builder( this).create();
                        alert.setMessage(to.getErrorMessage());
                        alert.setButton(this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        alert.show();
                    }

                    else {
                        // An empty message means the field list can be drawn; a non-empty one is
                        // shown instead.
                        if (to.getMessage().equals("")) {
                            fields = to.getFields();

                            // One slot per field. A field that gets neither a group title nor a
                            // row keeps the default 0.
                            rowIndexes = new int[fields.size()];

                            // Incremented after every addView, so it always equals the index of
                            // the child just added. This matches container positions only while
                            // container starts empty. Example: divider 0, group title 1, divider
                            // 2, first field row 3.
                            int rowCount = -1;

                            // Starts true so the first field row gets no leading divider; the
                            // divider is likewise skipped right after any group title.
                            boolean lastIsTitle = true;

                            for (int i = 0; i < fields.size(); i++) {

                                // A group header is drawn only when the field has both a group
                                // code and a title and the code differs from the last one, so
                                // consecutive fields of one group share a header. The header adds
                                // three children: divider, title row, divider.
                                if (!fields.get(i).getGroupCode().equals("") && !fields.get(i).getGroupTitle().equals("") && !fields.get(i).getGroupCode().equals(lastGroup)) {
                                    LinearLayout vsep = (LinearLayout) getLayoutInflater().inflate(R.layout.divider, container, false);
                                    container.addView(vsep);
                                    rowCount++;

                                    LinearLayout rowTitGroup = new LinearLayout(this);
                                    rowTitGroup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    rowTitGroup.setOrientation(LinearLayout.HORIZONTAL);
                                    rowTitGroup.setGravity(Gravity.CENTER_VERTICAL);
                                    try {
                                        // The colour string is the lbl_prefcolor prefix joined to
                                        // the stored or default value. If parseColor rejects it,
                                        // the row keeps its default background.
                                        rowTitGroup.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                                    } catch (Exception e) {

                                    }
                                    TextView groupTitle = new TextView(this);
                                    // Group titles and labels are rendered from HTML markup.
                                    groupTitle.setText(Html.fromHtml(fields.get(i).getGroupTitle()));
                                    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    lp1.setMargins(10,5,10,5);
                                    groupTitle.setLayoutParams(lp1);
                                    groupTitle.setTextSize(14);
                                    groupTitle.setGravity(Gravity.CENTER_VERTICAL);
                                    try {
                                        groupTitle.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                                        groupTitle.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + prefs.getString("pref_fc02", getResources().getString(R.string.lbl_fc02))));
                                    } catch (Exception e) {
                                    }

                                    rowTitGroup.addView(groupTitle);
                                    container.addView(rowTitGroup);
                                    rowCount++;

                                    // Points the field at its title row. If the field also has a
                                    // code, this is overwritten below by the index of its own row.
                                    // Otherwise the title row has no second child, so
                                    // submitProfile skips the field.
                                    rowIndexes[i] = rowCount;
                                    lastGroup = fields.get(i).getGroupCode();
                                    lastIsTitle = true;

                                    LinearLayout hsep1 = (LinearLayout) getLayoutInflater().inflate(R.layout.divider, container, false);
                                    container.addView(hsep1);
                                    rowCount++;
                                }

                                // Only fields with a code get a label and input row; a field with
                                // an empty code adds at most its group header.
                                if (!fields.get(i).getCode().equals("")) {

                                    // Between two field rows an indented divider (30 px left
                                    // margin) is added, and it counts as a child too.
                                    if (!lastIsTitle) {
	                                	LinearLayout hsep1 = (LinearLayout) getLayoutInflater().inflate(R.layout.divider, container, false);
	                                	ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) hsep1.getLayoutParams();
	                                	lp.setMargins(30, 0, 0, 0);
	                                    hsep1.setLayoutParams(lp);
	                                    container.addView(hsep1);
	                                    rowCount++;
	                                    }
                                  		
                                    lastIsTitle = false;

                                    LinearLayout rowTit = new LinearLayout( this);
                                    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    lp1.setMargins(30, 5, 20, 5);
                                    rowTit.setLayoutParams(lp1);
                                    rowTit.setOrientation(LinearLayout.HORIZONTAL);
                                    rowTit.setGravity(Gravity.CENTER_VERTICAL);

                                    TextView labeltxt = new TextView( this);
                                    labeltxt.setText(Html.fromHtml(fields.get(i).getLabel()));
                                    // Width 0 with weight 0.7 lets the label share the row with an
                                    // input of weight 1 in about a 0.7 to 1 ratio.
                                    labeltxt.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,0.7f));
                                    try
                                    {
                                        labeltxt.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor)+ prefs.getString("pref_fc02", getResources().getString(R.string.lbl_fc02))));
                                    }
                                    catch (Exception e)
                                    {
                                        // Falls back to black when the stored colour cannot be
                                        // parsed.
                                        labeltxt.setTextColor(Color.BLACK);
                                    }
                                    labeltxt.setTextSize(15);
                                    labeltxt.setGravity(Gravity.CENTER_VERTICAL);
                                    labels.add(labeltxt);
                                    rowTit.addView(labeltxt);

                                    // The label is child 0 of the row, so whatever is added next
                                    // becomes child 1, the position submitProfile reads.
                                    if (fields.get(i).getControlType().equals("INPUT")) {

                                        // A checkbox is checked when the stored value is exactly
                                        // "S"; submitProfile sends back "S" or an empty string.
                                        if ( fields.get(i).getInputType().equals("CHECKBOX")) {

                                            CheckBox cb = new CheckBox( this);
                                            cb.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                            cb.setGravity(Gravity.RIGHT);
                                            cb.setId(i);

                                            cb.setChecked(fields.get(i).getValue().equals("S"));

                                            rowTit.addView(cb);
                                        }
                                        else {

                                            EditText editbox = new EditText(this);
                                            editbox.setId(i);
                                            editbox.setSingleLine(false);
                                            editbox.setLines(1);
                                            editbox.setSingleLine(true);
                                            editbox.setTextSize(15);
                                            editbox.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                                            try
                                            {
	                                            // From Jelly Bean on, setBackground is used, and
	                                            // setBackgroundDrawable before that. A failure
	                                            // leaves the default background.
	                                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
	                                            	editbox.setBackground(getResources().getDrawable(R.drawable.borderlogintxt_layout));                        	
	                                            } else {
                                            		editbox.setBackgroundDrawable(getResources().getDrawable(R.drawable.borderlogintxt_layout));
	                                            }
                                            }
                                            catch (Exception e)
                                            {
                                            }

                                            // A non-empty hint from the field description is shown
                                            // while the box is empty.
                                            if(!fields.get(i).getHint().equals("") && fields.get(i).getHint()!=null)
                                                editbox.setHint(fields.get(i).getHint());
                                            
                                            // This branch decides which widget becomes child 1.
                                            // Every type except DATE adds editbox; DATE adds its
                                            // own box from dateInputs. A type not listed falls to
                                            // the final else and behaves like TEXT.
                                            if (fields.get(i).getInputType().equals("TEXT"))
                                            {
                                                editbox.setRawInputType(InputType.TYPE_CLASS_TEXT);
                                                // The second call replaces the first, so the box
                                                // ends up as text that capitalises each word.
                                                editbox.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                                                rowTit.addView(editbox);
                                            }
                                            else if (fields.get(i).getInputType().equals("NUMBER")) {
                                                // Only digits can be typed, and the numeric keyboard
                                                // is requested.
                                                editbox.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                                                editbox.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                                                rowTit.addView(editbox);
                                            }
                                            else if (fields.get(i).getInputType().equals("PASSWORD")) {
                                                editbox.setRawInputType(InputType.TYPE_CLASS_TEXT);
                                                editbox.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                                rowTit.addView(editbox);
                                            }
                                            else if (fields.get(i).getInputType().equals("HIDDEN")) {
                                                editbox.setRawInputType(InputType.TYPE_CLASS_TEXT);
                                                // A hidden field still gets a visible, disabled box
                                                // holding the stored value. submitProfile still
                                                // validates and sends it.
                                                editbox.setEnabled(false);
                                                editbox.setClickable(false);
                                                rowTit.addView(editbox);
                                            }
                                            else if (fields.get(i).getInputType().equals("EMAIL") || fields.get(i).getInputType().equals("TEL")) {
                                                // Email and phone are typed as plain text; their
                                                // format is checked only on submit.
                                                editbox.setRawInputType(InputType.TYPE_CLASS_TEXT);
                                                rowTit.addView(editbox);
                                            }
                                            
                                            else if (fields.get(i).getInputType().equals("DATE")) {
                                            	// Each date field appends a new box and advances
                                            	// dateIndex, so at this point the box's list
                                            	// position equals dateIndex.
                                            	dateIndex++;
                                            	this.dateInputs.add(new EditText(this));
                                            	this.dateInputs.get(dateIndex).setId(i);
                                            	this.dateInputs.get(dateIndex).setSingleLine(false);
                                            	this.dateInputs.get(dateIndex).setLines(1);
                                            	this.dateInputs.get(dateIndex).setTextSize(15);
                                            	this.dateInputs.get(dateIndex).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                                            	try
                                            	{
													if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
														this.dateInputs.get(dateIndex).setBackground(getResources().getDrawable(R.drawable.borderlogintxt_layout));
													} else {
														this.dateInputs.get(dateIndex).setBackgroundDrawable(getResources().getDrawable(R.drawable.borderlogintxt_layout));
													}
                                            	}
                                            	catch (Exception e)
                                            	{
                                            	}
                                            	if(!fields.get(i).getHint().equals("") && fields.get(i).getHint()!=null)
                                            		this.dateInputs.get(dateIndex).setHint(fields.get(i).getHint());
                                            	// Only digits and '/' are accepted.
                                            	this.dateInputs.get(dateIndex).setKeyListener(DigitsKeyListener.getInstance("0123456789/"));
                                                    // Captured copy of dateIndex. The watcher uses it
                                                    // because dateIndex keeps moving as later date
                                                    // fields are built.
                                                    final int currentIndex=dateIndex;
                                                    // Inserts the '/' separators of a dd/MM/yyyy date while typing and clears invalid dates
            		                                this.dateInputs.get(dateIndex).addTextChangedListener(new TextWatcher() {
            		                                    @Override
            		                                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}
            		                                    @Override
            		                                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            		                                        // count is the number of characters inserted. After
            		                                        // an insertion that leaves 2 or 5 characters, a '/'
            		                                        // is appended: typing "1" then "2" gives "12", which
            		                                        // becomes "12/". The append runs this method again
            		                                        // with length 3, which adds nothing.
            		                                        if (count!=0) {
            		                                            if (charSequence.toString().length()==2 || charSequence.toString().length()==5) {
            		                                                dateInputs.get(currentIndex).append("/");
            		                                                dateInputs.get(currentIndex).setSelection(dateInputs.get(currentIndex).length());
            		                                                slashPending =false;
            		                                            }
            		                                        }
            		                                        else {
            		                                            // A change that inserts nothing, such as a deletion,
            		                                            // arms slashPending so the next typing can repair
            		                                            // the separators.
            		                                            slashPending =true;
            		                                        }
            		                                    }

            		                                    @Override
            		                                    public void afterTextChanged(Editable editable) {
            		                                        // While a repair is pending, the text is checked for
            		                                        // a missing separator. Example: deleting the '/'
            		                                        // from "12/" leaves "12"; typing "3" then gives
            		                                        // "123", which is rebuilt as "12/3". The rebuilt
            		                                        // text runs the watcher again, and that pass finds
            		                                        // nothing to change.
            		                                        if (slashPending==true) {
            		                                            int checkSlash=0;
            		                                            for (int i=0;i<editable.toString().length();i++) {
            		                                                if (editable.toString().charAt(i) == '/') {
            		                                                    checkSlash++;
            		                                                }
            		                                            }
            		
            		                                            if (editable.toString().length()==3&&!editable.toString().contains("/")) {
            		                                                dateInputs.get(currentIndex).setText( dateInputs.get(currentIndex).getText().toString().substring(0,2) + "/" + dateInputs.get(currentIndex).getText().toString().substring(2,3));
            		                                                dateInputs.get(currentIndex).setSelection(dateInputs.get(currentIndex).length());
            		                                                slashPending =false;
            		                                            }
            		                                            else if (editable.toString().length()==6&&checkSlash==1) {
            		                                                // The same repair for the second separator:
            		                                                // "12/045", six characters with one '/', becomes
            		                                                // "12/04/5".
            		                                                dateInputs.get(currentIndex).setText( dateInputs.get(currentIndex).getText().toString().substring(0,5) + "/" + dateInputs.get(currentIndex).getText().toString().substring(5,6));
            		                                                dateInputs.get(currentIndex).setSelection(dateInputs.get(currentIndex).length());
            		                                                slashPending =false;
            		                                            }
            		                                        }
            		                                        else if (dateInputs.get(currentIndex).getText().toString().length() >= 10) {
            		                                            // With no repair pending and at least 10 characters,
            		                                            // the text must parse strictly as dd/MM/yyyy. Strict
            		                                            // parsing rejects impossible days, such as day 31 of
            		                                            // a 30-day month, and then the box is emptied.
            		                                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            		                                            sdf.setLenient(false);
            		                                            try {
            		                                                sdf.parse(editable.toString());
            		                                            }
            		                                            catch (Exception e) {
            		                                                dateInputs.get(currentIndex).setText("");
            		                                            }
            		                                        }
            		                                    }
            		                                });            		                                
                                            	
            		                            // A date box takes the field's max length when one
            		                            // is given and parses as an integer; an empty max
            		                            // length gives 10, the length of dd/MM/yyyy. A
            		                            // non-numeric value leaves no filter at all.
            		                            InputFilter maxLengthFromDB = null;
            		                            if (!fields.get(i).getMaxLength().equals("")) {
            		                                try {
            		                                	maxLengthFromDB = new InputFilter.LengthFilter(Integer.parseInt(fields.get(i).getMaxLength()));
            		                                	dateInputs.get(dateIndex).setFilters(new InputFilter[]{maxLengthFromDB});
            		                                } catch (Exception ex) {}
            		                            }
            		                            else {
            		                                try {
            		                                	maxLengthFromDB = new InputFilter.LengthFilter(10);
            		                                	dateInputs.get(dateIndex).setFilters(new InputFilter[]{maxLengthFromDB});
            		                                } catch (Exception ex) {}
            		                            }
                                            	
                                                // The stored value is set after the watcher is
                                                // attached, so it passes through the watcher too. A
                                                // value of 10 or more characters that fails the
                                                // strict parse is cleared, provided no repair is
                                                // pending.
                                                this.dateInputs.get(dateIndex).setText(!fields.get(i).getValue().equals("") ? fields.get(i).getValue() : "");
                                                
                                                rowTit.addView(this.dateInputs.get(dateIndex));
                                            }
                                            else {
                                                editbox.setRawInputType(InputType.TYPE_CLASS_TEXT);
                                                editbox.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                                                rowTit.addView(editbox);
                                            }


                                            // For editbox, a numeric max length becomes an input
                                            // filter; an empty or non-numeric value leaves the box
                                            // unlimited.
                                            InputFilter maxLengthFromDB = null;
                                            if (!fields.get(i).getMaxLength().equals("")) {
                                                try {
                                                    maxLengthFromDB = new InputFilter.LengthFilter(Integer.parseInt(fields.get(i).getMaxLength()));
                                                    editbox.setFilters(new InputFilter[]{maxLengthFromDB});
                                                } catch (Exception ignored) {
                                                }
                                            }

                                            editbox.setText(!fields.get(i).getValue().equals("") ? fields.get(i).getValue() : "");
                                            try {
                                                // Places the cursor after the preloaded text.
                                                editbox.setSelection(editbox.getText().length());
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    }
                                    else if ( fields.get(i).getControlType().equals("SELECT")) {

                                        // Reset so that a SELECT with an empty options string gets
                                        // no spinner. That row then holds only its label, and
                                        // submitProfile skips it.
                                        options = new String[0];
                                        if (!fields.get(i).getOptions().equals("")) {

                                            // Limit -1 keeps empty entries, trailing ones
                                            // included: "|A|B" gives "", "A" and "B". An empty
                                            // entry is what the required check on spinners treats
                                            // as no choice.
                                            options = fields.get(i).getOptions().split("\\|", -1);
                                        }

                                        if (options.length>0) {
                                            Spinner spinner = new Spinner( this);
                                            spinner.setId(i);
                                            spinner.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                                            ArrayAdapter<String> aa = new ArrayAdapter<String>( this, android.R.layout.simple_spinner_item, options);
                                            aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                            spinner.setAdapter(aa);

                                            if (!fields.get(i).getValue().equals("")) {
                                                try {
                                                    // spinnerIndex takes the first position whose option
                                                    // equals the stored value and then keeps it, because
                                                    // the guard blocks later updates. With no match it
                                                    // stays 0, and the first option is selected.
                                                    for (int j = 0; j < options.length; j++) {
                                                        if (spinnerIndex == 0)
                                                            spinnerIndex = (options[j].equals(fields.get(i).getValue()) ? j : 0);
                                                    }
                                                    spinner.setSelection(spinnerIndex);
                                                    spinnerIndex = 0;
                                                } catch (Exception ignored) {
                                                }
                                            }

                                            rowTit.addView(spinner);

                                        }
                                    }

                                    // The row is added even when it holds only a label, and
                                    // rowIndexes[i] then points at it.
                                    container.addView(rowTit);
                                    rowCount++;
                                    rowIndexes[i] = rowCount;
                                    
                                }
                            }

                            LinearLayout btnRow = new LinearLayout( this);
                            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            lp1.setMargins(30, 5, 25, 5);
                            btnRow.setLayoutParams(lp1);
                            btnRow.setOrientation(LinearLayout.HORIZONTAL);
                            btnRow.setGravity(Gravity.CENTER_VERTICAL);

                        }
                        else {
                            AlertDialog alert = new AlertDialog.Builder( this).create();
                            alert.setMessage(to.getMessage());
                            alert.setButton(this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            alert.show();
                        }

                    }
                }
                // Reply to the submit sent by submitProfile; on success this screen is left.
                if (callingfun.equals("PROFILECOMPLETEREG")) {
                    ProfileRegisterResponse to = new ProfileRegisterResponse(obj,this);

                    if (!to.getErrorMessage().equals("")) {
                        AlertDialog alert = new AlertDialog.Builder( this).create();
                        alert.setMessage(to.getErrorMessage());
                        alert.setButton(this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        alert.show();
                    }
                    else {
                        if (to.getMessage().equals("")) {

                        	Intent nextScreen;
                            // The MAINFUNCTION extra of the intent that opened this screen picks
                            // the destination; a value not listed opens HomeActivity.
                            if (getIntent().getStringExtra("MAINFUNCTION").equals("HOME"))
                                nextScreen = new Intent(this, HomeActivity.class);
                            else if (getIntent().getStringExtra("MAINFUNCTION").equals("CARD"))
                                nextScreen = new Intent(this, CardDetailActivity.class);
                            else if (getIntent().getStringExtra("MAINFUNCTION").equals("GAME"))
                                nextScreen = new Intent(this, GameActivity.class);
                            else if (getIntent().getStringExtra("MAINFUNCTION").equals("PDVLIST"))
                                nextScreen = new Intent(this, PdvActivity.class);
                            else if (getIntent().getStringExtra("MAINFUNCTION").equals("PDV"))
                                nextScreen = new Intent(this, PdvDetailActivity.class);
                            else if (getIntent().getStringExtra("MAINFUNCTION").equals("MAP"))
                                nextScreen = new Intent(this, MappaActivity.class);
                            else if (getIntent().getStringExtra("MAINFUNCTION").equals("MOVLIST"))
                                nextScreen = new Intent(this, MovimentoActivity.class);
                            else if (getIntent().getStringExtra("MAINFUNCTION").equals("CONTACTS"))
                                nextScreen = new Intent(this, ContattiActivity.class);
                            else if (getIntent().getStringExtra("MAINFUNCTION").equals("PROFILE"))
                                nextScreen = new Intent(this, ProfileActivity.class);
                            else if (getIntent().getStringExtra("MAINFUNCTION").equals("CATALOG"))
                                nextScreen = new Intent(this, CatalogoActivity.class);
                            else if (getIntent().getStringExtra("MAINFUNCTION").equals("COUPONLIST"))
                                nextScreen = new Intent(this, CouponActivity.class);
                            else if (getIntent().getStringExtra("MAINFUNCTION").equals("REFERENZELIST"))
                            	nextScreen = new Intent(this, ReferenzeActivity.class);
                            else if (getIntent().getStringExtra("MAINFUNCTION").equals("CREDITS"))
                                nextScreen = new Intent(this, InfoActivity.class);
                            else if (getIntent().getStringExtra("MAINFUNCTION").equals("INVITEFRIEND"))
                                nextScreen = new Intent(this, AmicoActivity.class);
                            else if (getIntent().getStringExtra("MAINFUNCTION").equals("SETTINGS"))
                                nextScreen = new Intent(this, PreferenceActivity.class);
                            else if (getIntent().getStringExtra("MAINFUNCTION").equals("PREMIOLIST"))
                                nextScreen = new Intent(this, PremioActivity.class);
                            else if (getIntent().getStringExtra("MAINFUNCTION").equals("NEWSLIST"))
                            	nextScreen = new Intent(this, NewsActivity.class);
                            else
                                nextScreen = new Intent(this, HomeActivity.class);

                            // Forwards the TITOLO extra and PARAM01 to PARAM06 to the destination
                            // unchanged.
                            nextScreen.putExtra("TITOLO", getIntent().getStringExtra("TITOLO"));
                            nextScreen.putExtra("PARAM01", getIntent().getStringExtra("PARAM01"));
                            nextScreen.putExtra("PARAM02", getIntent().getStringExtra("PARAM02"));
                            nextScreen.putExtra("PARAM03", getIntent().getStringExtra("PARAM03"));
                            nextScreen.putExtra("PARAM04", getIntent().getStringExtra("PARAM04"));
                            nextScreen.putExtra("PARAM05", getIntent().getStringExtra("PARAM05"));
                            nextScreen.putExtra("PARAM06", getIntent().getStringExtra("PARAM06"));

                            // The password in the register reply replaces pref_password. commit
                            // writes it synchronously before the screen changes.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("pref_password", to.getPassword());
                            editor.commit();

                            // This screen finishes before the next one starts, so Back from the
                            // destination does not come back to the form.
                            this.finish();
                            startActivity(nextScreen);
                        }
                        else {
                            AlertDialog alert = new AlertDialog.Builder( this).create();
                            alert.setMessage(to.getMessage());
                            alert.setButton(this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            alert.show();
                        }
                    }
                }

            }
            else
            {
                // The call itself failed, and errore is shown as it is.
                AlertDialog alert = new AlertDialog.Builder( this).create();
                alert.setMessage(errore);
                alert.setButton(this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alert.show();
            }
        }
        catch (Exception ex)
        {
            // Any exception in either branch ends here, including one from reading the reply or
            // building the rows.
            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setMessage(getString(R.string.lbl_erroreope));
            alert.setButton(this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alert.show();
        }

    }

    /**
     * Checks every field in one pass and collects all messages. It sends only when there are none,
     * and otherwise shows them together. It must run after the form is built, since it reads
     * rowIndexes and container.
     */
    public void submitProfile() {

        hideKeyboard();

        String resultError = "";

        boolean validateFormat;
        boolean validateLength;

        // Each field's widget is found as child 1 of its row. A row without one, title-only or
        // label-only, matches none of the instanceof checks and is skipped.
        for (int i = 0; i < fields.size() ; i++) {

        	validateFormat = true;
        	validateLength = true;
        	
            LinearLayout el = (LinearLayout) container.getChildAt(rowIndexes[i]);

            View rowEl = el.getChildAt(1);

            if (rowEl instanceof EditText) {

                EditText e = (EditText) rowEl;

                // Empty input matters only when the field is required ("S"); non-empty input is
                // checked against its type.
                if (!e.getText().toString().trim().equals("")) {

                    if (fields.get(i).getInputType().equals("DATE")) {
                    	
                    	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    	sdf.setLenient(false);
                    	try {
	                    	// The date needs exactly 10 characters and a strict dd/MM/yyyy parse;
	                    	// a failure of either adds the date-format message.
	                    	if (e.getText().toString().trim().length()==10) {
                    	    	sdf.parse(e.getText().toString().trim());
	                    	}
	                    	else {
		                		resultError += String.format(getString(R.string.lbl_campo_formatodata),fields.get(i).getName()) + "\n";
		                		validateFormat = false;
	                    	}
                    	}
                    	catch (Exception ex) {
	                		resultError += String.format(getString(R.string.lbl_campo_formatodata),fields.get(i).getName()) + "\n";
	                		validateFormat = false;
                    	}
                                            	
                    } else if (fields.get(i).getInputType().equals("EMAIL")) {
                        // Checks the trimmed text against the platform's email pattern.
                        if (!Patterns.EMAIL_ADDRESS.matcher(e.getText().toString().trim()).matches()) {
                    		resultError += String.format(getString(R.string.lbl_campo_formatomail),fields.get(i).getName()) + "\n";
                            validateFormat = false;
                        }
                    } else if (fields.get(i).getInputType().equals("TEL")) {
                        // An optional leading '+', then 6 to 14 digits and nothing else: "+123456"
                        // passes, while "12345" and "123 456" fail.
                        if (!Pattern.compile("^((\\+)|())[0-9]{6,14}$").matcher(e.getText().toString().trim()).matches()) {
                        	resultError += String.format(getString(R.string.lbl_campo_formatotel),fields.get(i).getName()) + "\n";
                            validateFormat = false;
                        }
                    } else if (fields.get(i).getInputType().equals("PASSWORD")) {
                        // Password fields sharing the same code must hold the same value
                        for (int j = 0; j < i; j++) {
                            // Compares with every earlier password field that has the same code,
                            // so a later field adds one mismatch message per earlier field that
                            // differs. Both texts are compared untrimmed, so spaces count.
                            if (fields.get(j).getInputType().equals("PASSWORD") && fields.get(j).getCode().equals(fields.get(i).getCode())) {
                                try {
                                    if (!((EditText)((LinearLayout)container.getChildAt(rowIndexes[j])).getChildAt(1)).getText().toString().equals(e.getText().toString())) {
                                        resultError += getString(R.string.lbl_pwd_non_corrispondono) + "\n";
                                        validateFormat = false;
                                    }
                                } catch (Exception ignored) {}
                            }
                        }
                    }
                    
                    // Length limits are checked only when the format passed, and the max check
                    // only when the min check passed. A field therefore never gets both a format
                    // and a length message.
                    if (validateFormat) {
	                    if (!fields.get(i).getMinLength().equals("")&&fields.get(i).getMinLength()!=null&&(e.getText().toString().trim().length() < Integer.parseInt(fields.get(i).getMinLength()))) {
	                		resultError += String.format(getString(R.string.lbl_campo_minlen),fields.get(i).getName(),fields.get(i).getMinLength()) + "\n";
	                        validateLength=false;
	                    }
	                    // Max length is measured on the trimmed text, so leading and trailing
	                    // spaces do not count toward it.
	                    if (validateLength&&!fields.get(i).getMaxLength().equals("")&&fields.get(i).getMaxLength()!=null&&(e.getText().toString().trim().length() > Integer.parseInt(fields.get(i).getMaxLength()))) {
	                		resultError += String.format(getString(R.string.lbl_campo_maxlen),fields.get(i).getName(),fields.get(i).getMaxLength()) + "\n";
	                        validateFormat=false;
	                    }                    	
                    }
                }
                else if (fields.get(i).getRequired().equals("S")) {
            		// The field is required and empty after trimming.
            		resultError += String.format(getString(R.string.lbl_campo_obbligatorio),fields.get(i).getName()) + "\n";
                }

            } else if (rowEl instanceof CheckBox) {
                CheckBox e = (CheckBox) rowEl;
                // A required checkbox must be checked.
                if (fields.get(i).getRequired().equals("S") && e.isChecked()!=true) {
            		resultError += String.format(getString(R.string.lbl_campo_obbligatorio),fields.get(i).getName()) + "\n";
                }
            } else if (rowEl instanceof Spinner) {
                Spinner e = (Spinner) rowEl;
                // A required spinner fails when its selected option is empty after trimming, such
                // as a leading empty entry in the options string.
                if (fields.get(i).getRequired().equals("S") && (e.getSelectedItem().toString().trim().equals("") || e.getSelectedItem().toString().trim() == null)) {
            		resultError += String.format(getString(R.string.lbl_campo_obbligatorio),fields.get(i).getName()) + "\n";
                }
            }
        }

        // The second pass runs only when there are no messages, and reads the same widgets in the
        // same order.
        if (resultError.equals("")) {

            String strV01 = "";

            String strV02 = "";

            // Codes and values are appended in step, one pair per field that has a widget, so
            // position n in v01 matches position n in v02. Example: a text field A holding "x" and
            // an unchecked checkbox B give "A|B|" and "x||".
            for (int i = 0; i < fields.size(); i++) {

                LinearLayout el = (LinearLayout) container.getChildAt(rowIndexes[i]);

                View rowEl = el.getChildAt(1);

                if (rowEl instanceof EditText) {
                    EditText e = (EditText) rowEl;
                    strV02 +=  e.getText().toString().trim() + "|";
                    strV01 +=  fields.get(i).getCode() + "|";
                }

                else if (rowEl instanceof CheckBox) {
                    CheckBox e = (CheckBox) rowEl;
                    // Checked sends "S" and unchecked an empty value, the same encoding used when
                    // the stored value was read.
                    strV02 +=  (e.isChecked()==true ? "S" : "") +  "|";
                    strV01 +=  fields.get(i).getCode() + "|";
                }

                else if (rowEl instanceof Spinner) {
                    Spinner e = (Spinner) rowEl;
                    strV02 +=  e.getSelectedItem().toString().trim()+ "|";
                    strV01 +=  fields.get(i).getCode() + "|";
                }
            }

            ArrayList<RequestParam> params = new ArrayList<RequestParam>();
            // Drops the trailing '|': "A|B|" becomes "A|B" and "x||" becomes "x|". Math.max keeps
            // substring valid when nothing was appended.
            params.add(new RequestParam("v01",strV01.substring(0,Math.max(0,strV01.length()-1))));
            params.add(new RequestParam("v02",strV02.substring(0,Math.max(0,strV02.length()-1))));

            // The tag matches the PROFILECOMPLETEREG branch of onProfileResponse, where the reply
            // is handled.
            task = new RemoteCallTask(this,"PROFILECOMPLETEREG",params).execute();

        } else {
        	AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setTitle(getString(R.string.lbl_erroreoperazione));
            // Drops the newline after the last message.
            alert.setMessage(resultError.substring(0,resultError.length()-1));
            alert.setButton(this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alert.show();
        }

    }

    /**
     * Reports RESULT_CANCELED to the caller and closes without calling the default Back handling.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED,new Intent());
        this.finish();
    }

    /**
     * Styles the screen from stored colour preferences using inherited helpers, wires the confirm
     * button and starts the list call. The form itself appears only when onProfileResponse
     * receives that reply.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.completaprofilo_layout);

        // Must be set before the remote call below, since the reply handler reads colours through
        // it and later writes pref_password.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        TextView title = (TextView)findViewById(R.id.completaprofilo_txtTitle);
        final LinearLayout lr = (LinearLayout) findViewById(R.id.completaprofilo_Layout);
        final LinearLayout hr = (LinearLayout) findViewById(R.id.completaprofilo_Header);
        container = (LinearLayout) findViewById(R.id.completaprofilo_modificaLayout);

        Button confirmbtn = (Button)findViewById(R.id.completaprofilo_btnConferma);

        applyHeaderStyle(hr,title,prefs.getString("pref_c01", getResources().getString(R.string.lbl_c01)),prefs.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
        applyBackgroundColor(lr,prefs.getString("pref_c02",getResources().getString(R.string.lbl_c02)));
        applyButtonStyle(confirmbtn,prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02)),prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));

        try
        {
            // Sets the plain icon first, then replaces it with a tinted copy; if tinting throws,
            // the plain icon stays.
            Bitmap myImg = BitmapFactory.decodeResource(getResources(), R.drawable.ic_avanti);
            confirmbtn.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), myImg) , null, null, null);
            confirmbtn.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(new BitmapDrawable(getResources(), myImg),prefs.getString("pref_bc02",getString(R.string.lbl_bc02))) , null, null, null);
        }
        catch (Exception e)
        {
        }

        confirmbtn.setText(getResources().getString(R.string.lbl_avanti));

        confirmbtn.setOnClickListener(new View.OnClickListener()
        {
            // hideKeyboard also runs at the start of submitProfile.
            public void onClick(View v)
            {

            	hideKeyboard();
            	submitProfile();

            }
        });

        // Sends the list tag with no parameters; the reply builds the form in onProfileResponse.
        task = new RemoteCallTask(CompletaProfiloActivity.this,"PROFILECOMPLETELIST").execute();

    }

    /**
     * Runs the inherited checkStatus every time the screen resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
    	checkStatus();
        
        if (this.statusOk)
        {
        }

    }
}
