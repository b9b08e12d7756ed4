// Replacement for the sweet-alert-dialog library (the fork with a neutral button and an input
// dialog) that this app calls, written from this app's calls. Its views are built in code.
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog with a title, a mark for its type, and up to three buttons: cancel, neutral and confirm.
 * A button shows once its text or its listener is set. INPUT_TYPE adds a one-line text field.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

    /**
     * Only the normal, warning, progress and input types exist in this stub. The library also has
     * the error (1), success (2) and custom-image (4) types, and it draws a mark for each type,
     * where this stub draws only the warning "!" and the spinner.
     */
    public static final int NORMAL_TYPE = 0;
    public static final int WARNING_TYPE = 3;
    public static final int PROGRESS_TYPE = 5;
    /** The input dialog. */
    public static final int INPUT_TYPE = 6;

    /** Called with which = 1 for confirm, 2 for neutral, 0 for cancel, and the typed text (INPUT_TYPE) or the button's text. */
    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog, View view, int which, String text);
    }

    /** Colours the progress dialog's spinner. */
    public static class ProgressHelper {
        private final ProgressBar bar;

        ProgressHelper(ProgressBar bar) {
            this.bar = bar;
        }

        public void setBarColor(int color) {
            bar.setIndeterminateTintList(ColorStateList.valueOf(color));
        }
    }

    private final TextView title;
    private final EditText input;
    private final Button cancel;
    private final Button neutral;
    private final Button confirm;
    private final ProgressHelper progressHelper;
    private OnSweetClickListener cancelListener;
    private OnSweetClickListener neutralListener;
    private OnSweetClickListener confirmListener;

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);

        ProgressBar bar = new ProgressBar(context);
        bar.setIndeterminate(true);
        bar.setVisibility(alertType == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
        root.addView(bar);
        progressHelper = new ProgressHelper(bar);

        if (alertType == WARNING_TYPE) {
            TextView mark = new TextView(context);
            mark.setText("!");
            mark.setTextSize(48);
            mark.setTextColor(Color.rgb(0xF0, 0x8C, 0x00));
            mark.setGravity(Gravity.CENTER);
            root.addView(mark);
        }

        title = new TextView(context);
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(title);

        input = new EditText(context);
        input.setSingleLine(true);
        input.setVisibility(alertType == INPUT_TYPE ? View.VISIBLE : View.GONE);
        root.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        cancel = addButton(buttons, "Cancel");
        neutral = addButton(buttons, "Other");
        confirm = addButton(buttons, "OK");
        root.addView(buttons);

        setContentView(root);
    }

    private Button addButton(LinearLayout row, String text) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setVisibility(View.GONE);
        button.setOnClickListener(this);
        row.addView(button);
        return button;
    }

    public SweetAlertDialog setTitleText(String text) {
        title.setText(text);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        return showButton(confirm, text);
    }

    public SweetAlertDialog setCancelText(String text) {
        return showButton(cancel, text);
    }

    public SweetAlertDialog setNutralText(String text) {
        return showButton(neutral, text);
    }

    private SweetAlertDialog showButton(Button button, String text) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        confirm.setVisibility(View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
        cancel.setVisibility(View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setNutralClickListener(OnSweetClickListener listener) {
        neutralListener = listener;
        neutral.setVisibility(View.VISIBLE);
        return this;
    }

    public ProgressHelper getProgressHelper() {
        return progressHelper;
    }

    /** Closes the dialog (without an animation); safe to call more than once. */
    public void dismissWithAnimation() {
        dismiss();
    }

    @Override
    public void onClick(View view) {
        int which = view == confirm ? 1 : view == neutral ? 2 : 0;
        OnSweetClickListener listener = which == 1 ? confirmListener : which == 2 ? neutralListener : cancelListener;
        String text = input.getVisibility() == View.VISIBLE ? input.getText().toString()
                : ((Button) view).getText().toString();
        if (listener == null) {
            dismiss();
        } else {
            listener.onClick(this, view, which, text);
        }
    }
}
