// Replacement for the laser-native-editor library's EditorTextStyle, written from this app's calls.
package com.github.irshulx.models;

/** The styles the editor's toolbar applies. */
public enum EditorTextStyle {
    H1, H2, H3, BOLD, ITALIC, INDENT, OUTDENT
}
