/*
 * Holds a label and its text, both assigned by the constructor through the setters.
 */
package com.elvivik.paleochallenge.model;

public class LabeledText {
    private String label, text;

    public LabeledText(String label, String text) {
        setLabel(label);
        setText(text);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setText(String text) {
        this.text = text;
    }
}
