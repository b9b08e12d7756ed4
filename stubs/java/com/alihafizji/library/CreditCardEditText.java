// Replacement for the CreditCardEditText library view, written from this app's calls:
// the app only finds it in a layout and reads the typed card number with getText().
package com.alihafizji.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** A text field for a card number. */
public class CreditCardEditText extends EditText {

    public CreditCardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
