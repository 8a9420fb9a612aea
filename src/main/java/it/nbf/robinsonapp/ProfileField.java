/*
 * Read-only view over one field element. Each getter returns an attribute's raw string, unparsed,
 * so callers convert lengths and flags themselves.
 */
package it.nbf.robinsonapp;

import org.w3c.dom.Element;

/** One field of the profile form, read from a field element of the server's reply; "" for an absent attribute. */
public class ProfileField {

    /**
     * Kept by reference, so each getter reads the element as it is at call time.
     */
    private final Element field;

    public ProfileField(Element field) {
        this.field = field;
    }

    public String getCode() { return field.getAttribute("code"); }

    public String getName() { return field.getAttribute("name"); }

    public String getLabel() { return field.getAttribute("label"); }

    public String getGroupCode() { return field.getAttribute("groupCode"); }

    public String getGroupTitle() { return field.getAttribute("groupTitle"); }

    public String getControlType() { return field.getAttribute("controlType"); }

    public String getInputType() { return field.getAttribute("inputType"); }

    public String getValue() { return field.getAttribute("value"); }

    public String getHint() { return field.getAttribute("hint"); }

    /**
     * Raw text. Parsing the "" of an absent attribute as a number would throw, so check it first.
     */
    public String getMinLength() { return field.getAttribute("minLength"); }

    public String getMaxLength() { return field.getAttribute("maxLength"); }

    public String getRequired() { return field.getAttribute("required"); }

    /**
     * Kept unsplit. A test profile uses "Si|No", which yields a two-entry drop-down.
     */
    public String getOptions() { return field.getAttribute("options"); }

    public String getOptionCodes() { return field.getAttribute("optionCodes"); }
}
