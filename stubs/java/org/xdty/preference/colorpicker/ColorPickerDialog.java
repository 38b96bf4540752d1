/*
 * Stand-in for org.xdty's colour picker dialog (org.xdty.preference.colorpicker). The app uses it
 * only as the type of a field it never sets, so the stand-in has no members.
 */
package org.xdty.preference.colorpicker;

/**
 * The library's dialog is a DialogFragment, but this class extends only Object and cannot be
 * shown.
 */
public class ColorPickerDialog {
}
