// Replacement for the laser-native-editor library's Editor view, written from this app's calls:
// a text field whose styled content is read and written as HTML through android.text.Html.
package com.github.irshulx;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.github.irshulx.models.EditorTextStyle;

/**
 * A multi-line rich-text field. Bold and italic apply to the selection (or, with none, to the
 * current paragraph); headings and indents apply to the paragraphs of the selection and toggle
 * off when applied again. An indent is a blockquote; list items and the divider are plain text.
 */
@SuppressWarnings("deprecation")
public class Editor extends EditText {

    private static final String DIVIDER = "\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500";

    public Editor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    }

    /** Empties the editor, ready for input. */
    public void Render() {
        setText("");
    }

    /** Shows the given HTML for editing. */
    public void Render(String html) {
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html == null ? "" : html));
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) == '\n') {
            end--;
        }
        text.delete(end, text.length());
        setText(text);
    }

    /** The content as HTML, or "" when nothing but white space was typed. */
    public String getContentAsHTML() {
        Editable text = getText();
        return text.toString().trim().isEmpty() ? "" : Html.toHtml(text);
    }

    public void clearAllContents() {
        setText("");
    }

    public void UpdateTextStyle(EditorTextStyle style) {
        Editable text = getText();
        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        int paraStart = paragraphStart(text, start);
        int paraEnd = paragraphEnd(text, end);
        switch (style) {
            case BOLD:
            case ITALIC:
                if (start == end) {
                    start = paraStart;
                    end = paraEnd;
                }
                int typeface = style == EditorTextStyle.BOLD ? Typeface.BOLD : Typeface.ITALIC;
                boolean on = !covered(text, typeface, start, end);
                for (StyleSpan span : text.getSpans(start, end, StyleSpan.class)) {
                    if (span.getStyle() == typeface) {
                        strip(text, span, start, end);
                    }
                }
                if (on) {
                    text.setSpan(new StyleSpan(typeface), start, end, flags(start, end));
                }
                break;
            case H1:
            case H2:
            case H3:
                // The sizes Html.fromHtml gives <h1> to <h3>, so that loaded headings toggle too.
                float size = style == EditorTextStyle.H1 ? 1.5f : style == EditorTextStyle.H2 ? 1.4f : 1.3f;
                boolean same = false;
                for (RelativeSizeSpan span : text.getSpans(paraStart, paraEnd, RelativeSizeSpan.class)) {
                    same |= span.getSizeChange() == size && text.getSpanStart(span) <= paraStart
                            && text.getSpanEnd(span) >= paraEnd;
                    strip(text, span, paraStart, paraEnd);
                }
                for (StyleSpan span : text.getSpans(paraStart, paraEnd, StyleSpan.class)) {
                    if (span.getStyle() == Typeface.BOLD) {
                        strip(text, span, paraStart, paraEnd);
                    }
                }
                if (!same) {
                    text.setSpan(new RelativeSizeSpan(size), paraStart, paraEnd, flags(paraStart, paraEnd));
                    text.setSpan(new StyleSpan(Typeface.BOLD), paraStart, paraEnd, flags(paraStart, paraEnd));
                }
                break;
            case INDENT:
                text.setSpan(new QuoteSpan(), paraStart, paraEnd, flags(paraStart, paraEnd));
                break;
            case OUTDENT:
                QuoteSpan inner = null;
                for (QuoteSpan span : text.getSpans(paraStart, paraEnd, QuoteSpan.class)) {
                    if (inner == null || text.getSpanStart(span) >= text.getSpanStart(inner)) {
                        inner = span;
                    }
                }
                if (inner != null) {
                    strip(text, inner, paraStart, paraEnd);
                }
                break;
        }
    }

    /** Starts each paragraph of the selection with "• ", or with "1. ", "2. "... (continuing a numbered line above). */
    public void InsertList(boolean ordered) {
        Editable text = getText();
        int start = paragraphStart(text, Math.max(0, Math.min(getSelectionStart(), getSelectionEnd())));
        int end = paragraphEnd(text, Math.max(0, Math.max(getSelectionStart(), getSelectionEnd())));
        int number = 1;
        if (start > 0) {
            String above = text.subSequence(paragraphStart(text, start - 1), start - 1).toString();
            if (above.matches("\\d+\\. .*")) {
                number = Integer.parseInt(above.substring(0, above.indexOf('.'))) + 1;
            }
        }
        int line = start;
        while (line <= end) {
            String prefix = ordered ? (number++) + ". " : "\u2022 ";
            text.insert(line, prefix);
            end += prefix.length();
            int next = text.toString().indexOf('\n', line);
            if (next < 0 || next >= end) {
                break;
            }
            line = next + 1;
        }
    }

    /** Puts a line of box-drawing characters on its own line at the cursor. */
    public void InsertDivider() {
        Editable text = getText();
        int at = Math.max(0, getSelectionEnd());
        String divider = (at > 0 && text.charAt(at - 1) != '\n' ? "\n" : "") + DIVIDER + "\n";
        text.insert(at, divider);
        setSelection(at + divider.length());
    }

    /**
     * Asks for an address (filled in with the selected text) and links the selection to it, or,
     * with nothing selected, inserts the address as a link at the cursor.
     */
    public void InsertLink() {
        final int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        final int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        final EditText address = new EditText(getContext());
        address.setSingleLine(true);
        address.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        address.setHint("http://");
        address.setText(getText().subSequence(start, end).toString().trim());
        new AlertDialog.Builder(getContext())
                .setTitle("Insert Link")
                .setView(address)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Insert", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = address.getText().toString().trim();
                        if (url.isEmpty()) {
                            return;
                        }
                        if (!url.contains("://")) {
                            url = "http://" + url;
                        }
                        Editable text = getText();
                        int linkEnd = end;
                        if (start == end) {
                            text.insert(start, url);
                            linkEnd = start + url.length();
                        }
                        text.setSpan(new URLSpan(url), start, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                })
                .show();
    }

    private static int paragraphStart(CharSequence text, int at) {
        return text.toString().lastIndexOf('\n', at - 1) + 1;
    }

    private static int paragraphEnd(CharSequence text, int at) {
        int end = text.toString().indexOf('\n', at);
        return end < 0 ? text.length() : end;
    }

    /** An empty range takes what is typed into it. */
    private static int flags(int start, int end) {
        return start == end ? Spanned.SPAN_INCLUSIVE_INCLUSIVE : Spanned.SPAN_EXCLUSIVE_INCLUSIVE;
    }

    private static boolean covered(Spanned text, int typeface, int start, int end) {
        for (StyleSpan span : text.getSpans(start, end, StyleSpan.class)) {
            if (span.getStyle() == typeface && text.getSpanStart(span) <= start && text.getSpanEnd(span) >= end) {
                return true;
            }
        }
        return false;
    }

    /** Takes the span off [start, end), keeping its parts outside that range. */
    private static void strip(Editable text, Object span, int start, int end) {
        int spanStart = text.getSpanStart(span);
        int spanEnd = text.getSpanEnd(span);
        text.removeSpan(span);
        if (spanStart < start) {
            text.setSpan(copy(span), spanStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (spanEnd > end) {
            text.setSpan(copy(span), end, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    private static Object copy(Object span) {
        if (span instanceof StyleSpan) {
            return new StyleSpan(((StyleSpan) span).getStyle());
        }
        if (span instanceof RelativeSizeSpan) {
            return new RelativeSizeSpan(((RelativeSizeSpan) span).getSizeChange());
        }
        return new QuoteSpan();
    }
}
