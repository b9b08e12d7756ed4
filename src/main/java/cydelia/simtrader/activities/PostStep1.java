/*
 * Collects the first step of a new listing: it picks a form layout from the "cat" extra and
 * renders a rich-text description editor with a formatting toolbar. When the next-step ripple
 * finishes, it checks the title, the description and the category fields, then starts PostStep2.
 * The per-category validators share two fields with the ripple handler. Each writes the first
 * missing-field message into msg, or otherwise appends its values to data, and the handler then
 * reads msg to choose between a toast and the next step. The layout must be set before anything
 * else, because every later view lookup searches it.
 */
package cydelia.simtrader.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.github.irshulx.Editor;
import com.github.irshulx.models.EditorTextStyle;

import cydelia.simtrader.R;
import cydelia.simtrader.data.Util;

import java.util.ArrayList;

public class PostStep1 extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener{

    /**
     * Category number read from the "cat" extra, 0 when absent. It picks both the layout in
     * onCreate and the validator in the ripple handler.
     */
    int id;
    /**
     * Payload for step two, rebuilt on each passing tap. Its order is title, description HTML, the
     * category fields, then id and subid as text.
     */
    ArrayList<String> data;
    /**
     * Shared by the validators and the ripple handler. Empty means every checked field passed; any
     * other value is the first failure's message.
     */
    String msg = "";
    Intent intent;
    /**
     * Raw "sub" extra, forwarded to PostStep2 unchanged and also appended to data as text.
     */
    String subid;
    Editor _editor;

    /**
     * Sets the category layout first, because the description, title, tools and more1 lookups all
     * search it. It then renders the editor, wires the focus and toolbar listeners and registers
     * the next-step handler. The closing calls put focus on the title and hide the keyboard.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        id = getIntent().getIntExtra("cat",0);
        subid = getIntent().getStringExtra("sub");


        // Cases 1 and 5 load the same postsfss1 layout; they differ only in whether the yis field
        // is wired and later checked.
        switch (id)
        {
            case 1: sim_for_sale();
                    break;
            case 2: spare_part();
                    break;
            case 3: industry_expert();
                    break;
            case 4: event();
                    break;
            case 5: book_a_sim();
                    break;
            default:
        }

        hideSoftKeyboard();

        // Kept in a field so the toolbar handlers in init_tools can act on the same editor.
        _editor = (Editor)findViewById(R.id.description);
        _editor.Render();


        // Through onFocusChange, the title gaining focus hides the formatting toolbar and losing
        // focus shows it again.
        findViewById(R.id.title).setOnFocusChangeListener(this);
        init_tools();

        // Tapping the editor brings the toolbar back, the counterpart of the focus listeners that
        // hide it.
        _editor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("hello","Clicked");
                findViewById(R.id.tools).setVisibility(View.VISIBLE);
            }
        });

        hideSoftKeyboard();

        ((RippleView)findViewById(R.id.more1)).setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {

                // Built before validation, but only started if msg is still empty afterwards.
                intent = new Intent(PostStep1.this,PostStep2.class);
                intent.putExtra("cat",id);
                intent.putExtra("sub",subid);

                // equalsIgnoreCase("") is only an emptiness test, so a title of spaces passes.
                // Checks run title, then description, then category fields, and stop at the first
                // failure.
                if(((EditText)findViewById(R.id.title)).getText().toString().equalsIgnoreCase(""))
                {
                    msg = "Please add a title!";
                }
                else if(((Editor)findViewById(R.id.description)).getContentAsHTML().equalsIgnoreCase(""))
                {
                    // Only a description whose HTML output is the empty string fails here.
                    msg = "Please add description!";
                }
                else 
                {
                    // A fresh list on each attempt, so an earlier failed tap leaves no stale
                    // entries; title and HTML always sit at indices 0 and 1.
                    data = new ArrayList<>();
                    data.add(((EditText) findViewById(R.id.title)).getText().toString());
                    data.add(((Editor)findViewById(R.id.description)).getContentAsHTML());
                    Log.d("content",((Editor)findViewById(R.id.description)).getContentAsHTML());
                    // A validator appends its fields only when all of them pass; otherwise it sets
                    // msg and data keeps just its first two entries.
                    switch (id) 
                    {
                        case 1:
                            init_sfs();
                            break;
                        case 2:
                            init_parts();
                            break;
                        case 3:
                            init_expert();
                            break;
                        case 4:
                            init_event();
                            break;
                        case 5:
                            init_bas();
                            break;
                        default:
                    }
                }

                // msg stays empty only when the else branch above ran, so data is set here.
                // Example: a spare part with every field filled gives seven entries: title, HTML,
                // manufacture, part number, serial, "2", subid.
                if(msg.equalsIgnoreCase(""))
                {
                    data.add(""+id);
                    // String concatenation turns a missing "sub" extra into the text "null".
                    data.add(""+subid);
                    Util.postData = data;

                    intent.putStringArrayListExtra("data",data);
                    startActivity(intent);
                    // Finishing removes this step, so Back from PostStep2 does not return here.
                    finish();
                }
                else
                {
                    Toast.makeText(PostStep1.this,msg,Toast.LENGTH_LONG).show();
                    // Cleared so the next tap starts without a leftover message.
                    msg = "";
                }
            }
        });

        _editor.clearFocus();
        // Asks for title focus again half a second later, in addition to the immediate request
        // below.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.title).requestFocus();
            }
        }, 500);

        findViewById(R.id.title).requestFocus();

        // Hide the keyboard for whichever view has focus
        View view = this.getCurrentFocus();
        // getCurrentFocus is null while no view has focus; the check avoids dereferencing it.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        hideSoftKeyboard();
    }

    /**
     * Hides the keyboard through the focused view's window token; does nothing when no view has
     * focus.
     */
    public void hideSoftKeyboard() {
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Focuses the view before asking the input method to show the keyboard for it.
     */
    public void showSoftKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        view.requestFocus();
        inputMethodManager.showSoftInput(view,0);
    }

    /**
     * Layout for category 1. Every field that init_sfs checks gets this activity as its focus
     * listener, so focusing any of them hides the toolbar.
     */
    public  void sim_for_sale()
    {
        setContentView(R.layout.postsfss1);
        findViewById(R.id.manufacture).setOnFocusChangeListener(this);
        findViewById(R.id.aircraft).setOnFocusChangeListener(this);
        findViewById(R.id.engine).setOnFocusChangeListener(this);
        findViewById(R.id.yis).setOnFocusChangeListener(this);
        findViewById(R.id.qualification).setOnFocusChangeListener(this);
        findViewById(R.id.visual).setOnFocusChangeListener(this);
        findViewById(R.id.motion).setOnFocusChangeListener(this);
    }

    /**
     * Same layout as sim_for_sale, but yis gets no listener, matching init_bas, which neither
     * checks nor collects it.
     */
    public  void book_a_sim()
    {
        setContentView(R.layout.postsfss1);
        findViewById(R.id.manufacture).setOnFocusChangeListener(this);
        findViewById(R.id.aircraft).setOnFocusChangeListener(this);
        findViewById(R.id.engine).setOnFocusChangeListener(this);
        findViewById(R.id.qualification).setOnFocusChangeListener(this);
        findViewById(R.id.visual).setOnFocusChangeListener(this);
        findViewById(R.id.motion).setOnFocusChangeListener(this);
    }

    /**
     * Category 2 layout; it wires the same three fields that init_parts checks.
     */
    public  void spare_part()
    {
        setContentView(R.layout.postspares1);
        findViewById(R.id.manufacture).setOnFocusChangeListener(this);
        findViewById(R.id.partnumber).setOnFocusChangeListener(this);
        findViewById(R.id.serial).setOnFocusChangeListener(this);
    }

    /**
     * Category 3 wires only the website field.
     */
    public  void industry_expert()
    {
        setContentView(R.layout.postexperts1);
        findViewById(R.id.website).setOnFocusChangeListener(this);
    }

    /**
     * location takes both listeners: a click hides the toolbar through onClick, and focus toggles
     * it through onFocusChange.
     */
    public  void event()
    {
        setContentView(R.layout.postevents1);
        findViewById(R.id.location).setOnClickListener(this);
        findViewById(R.id.location).setOnFocusChangeListener(this);
    }

    /**
     * Checks seven fields in a fixed order and stops at the first empty one with its own message.
     * Only when all seven are filled are they appended in that order after title and HTML, so data
     * grows from 2 to 9 entries and reaches 11 once id and subid follow.
     */
    public void init_sfs()
    {
        if(((EditText)findViewById(R.id.manufacture)).getText().toString().equalsIgnoreCase(""))
        {
            msg = "Please add manufacture!";
        }
        else if(((EditText)findViewById(R.id.aircraft)).getText().toString().equalsIgnoreCase(""))
        {
            msg = "Please add aircraft!";
        }
        else if(((EditText)findViewById(R.id.engine)).getText().toString().equalsIgnoreCase(""))
        {
            msg = "Please add engine!";
        }
        else if(((EditText)findViewById(R.id.yis)).getText().toString().equalsIgnoreCase(""))
        {
            msg = "Please add year in service!";
        }
        else if(((EditText)findViewById(R.id.qualification)).getText().toString().equalsIgnoreCase(""))
        {
            msg = "Please add qualification!";
        }
        else if(((EditText)findViewById(R.id.visual)).getText().toString().equalsIgnoreCase(""))
        {
            msg = "Please add visual system!";
        }
        else if(((EditText)findViewById(R.id.motion)).getText().toString().equalsIgnoreCase(""))
        {
            msg = "Please add motion system!";
        }
        else
        {
            data.add(((EditText)findViewById(R.id.manufacture)).getText().toString());
            data.add(((EditText)findViewById(R.id.aircraft)).getText().toString());
            data.add(((EditText)findViewById(R.id.engine)).getText().toString());
            data.add(((EditText)findViewById(R.id.yis)).getText().toString());
            data.add(((EditText)findViewById(R.id.qualification)).getText().toString());
            data.add(((EditText)findViewById(R.id.visual)).getText().toString());
            data.add(((EditText)findViewById(R.id.motion)).getText().toString());
        }

    }

    /**
     * Same pattern for three fields: stop at the first empty one, or append all three, taking data
     * from 2 to 5 entries.
     */
    public void init_parts()
    {
        if(((EditText)findViewById(R.id.manufacture)).getText().toString().equalsIgnoreCase(""))
        {
            msg = "Please add manufacture!";
        }
        else if(((EditText)findViewById(R.id.partnumber)).getText().toString().equalsIgnoreCase(""))
        {
            msg = "Please add part number!";
        }
        else if(((EditText)findViewById(R.id.serial)).getText().toString().equalsIgnoreCase(""))
        {
            msg = "Please add serial number!";
        }
        else
        {
            data.add(((EditText)findViewById(R.id.manufacture)).getText().toString());
            data.add(((EditText)findViewById(R.id.partnumber)).getText().toString());
            data.add(((EditText)findViewById(R.id.serial)).getText().toString());
        }
    }

    /**
     * On success data holds title, HTML and website, then id and subid, for five entries in all.
     */
    public void init_expert()
    {
        if(((EditText)findViewById(R.id.website)).getText().toString().equalsIgnoreCase(""))
        {
            msg = "Please add website URL!";
        }
        else
        {
            data.add(((EditText)findViewById(R.id.website)).getText().toString());
        }
    }

    /**
     * Same single-field check as init_expert, using location; a passing event post also ends with
     * five entries.
     */
    public void init_event()
    {
        if(((EditText)findViewById(R.id.location)).getText().toString().equalsIgnoreCase(""))
        {
            msg = "Please add location!";
        }
        else
        {
            data.add(((EditText)findViewById(R.id.location)).getText().toString());
        }
    }

    /**
     * Mirrors init_sfs without year in service, so a passing category 5 post carries six fields
     * and ten entries in total.
     */
    public void init_bas()
    {
        if(((EditText)findViewById(R.id.manufacture)).getText().toString().equalsIgnoreCase(""))
        {
            msg = "Please add manufacture!";
        }
        else if(((EditText)findViewById(R.id.aircraft)).getText().toString().equalsIgnoreCase(""))
        {
            msg = "Please add aircraft!";
        }
        else if(((EditText)findViewById(R.id.engine)).getText().toString().equalsIgnoreCase(""))
        {
            msg = "Please add engine!";
        }
        else if(((EditText)findViewById(R.id.qualification)).getText().toString().equalsIgnoreCase(""))
        {
            msg = "Please add qualification!";
        }
        else if(((EditText)findViewById(R.id.visual)).getText().toString().equalsIgnoreCase(""))
        {
            msg = "Please add visual system!";
        }
        else if(((EditText)findViewById(R.id.motion)).getText().toString().equalsIgnoreCase(""))
        {
            msg = "Please add motion system!";
        }
        else
        {
            data.add(((EditText)findViewById(R.id.manufacture)).getText().toString());
            data.add(((EditText)findViewById(R.id.aircraft)).getText().toString());
            data.add(((EditText)findViewById(R.id.engine)).getText().toString());
            data.add(((EditText)findViewById(R.id.qualification)).getText().toString());
            data.add(((EditText)findViewById(R.id.visual)).getText().toString());
            data.add(((EditText)findViewById(R.id.motion)).getText().toString());
        }
    }


    /**
     * Binds each toolbar button to one action on _editor, so it must run after _editor is assigned
     * in onCreate. Heading, bold, italic, indent and outdent call UpdateTextStyle; the two list
     * buttons pass false for bulleted and true for numbered.
     */
    void init_tools() {

        findViewById(R.id.action_h1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _editor.UpdateTextStyle(EditorTextStyle.H1);
            }
        });

        findViewById(R.id.action_h2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _editor.UpdateTextStyle(EditorTextStyle.H2);
            }
        });
        findViewById(R.id.action_h3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _editor.UpdateTextStyle(EditorTextStyle.H3);
            }
        });
        findViewById(R.id.action_bold).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _editor.UpdateTextStyle(EditorTextStyle.BOLD);
            }
        });

        findViewById(R.id.action_Italic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _editor.UpdateTextStyle(EditorTextStyle.ITALIC);
            }
        });

        findViewById(R.id.action_indent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _editor.UpdateTextStyle(EditorTextStyle.INDENT);

            }
        });

        findViewById(R.id.action_outdent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _editor.UpdateTextStyle(EditorTextStyle.OUTDENT);
            }
        });

        findViewById(R.id.action_bulleted).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false selects a bulleted list; the numbered button below passes true.
                _editor.InsertList(false);
            }
        });

        findViewById(R.id.action_unordered_numbered).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _editor.InsertList(true);
            }
        });


        findViewById(R.id.action_hr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _editor.InsertDivider();
            }
        });



        findViewById(R.id.action_insert_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _editor.InsertLink();
            }
        });

        findViewById(R.id.action_erase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears everything in the editor at once.
                _editor.clearAllContents();
            }
        });
    }


    /**
     * Registered only on the event location field, so a tap there hides the toolbar.
     */
    @Override
    public void onClick(View v) {

        Log.d("click","");
        findViewById(R.id.tools).setVisibility(View.GONE);

    }

    /**
     * Registered on the title and the category fields: a field gaining focus hides the toolbar,
     * and losing it shows the toolbar again.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Log.d("focus",""+hasFocus);
        if(hasFocus)
        {
            findViewById(R.id.tools).setVisibility(View.GONE);
        }
        else
        {
            findViewById(R.id.tools).setVisibility(View.VISIBLE);
        }
    }


}
