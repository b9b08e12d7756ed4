/*
 * Shows quotes with the same order_view card as orders, but binds only the name, the amount, the
 * age text and a delete icon. A bin click stores the card's list position in deleteID and runs
 * removeQuote. That task reads the id and logo of the entry at that position and posts them with
 * the user to removeQuote.php. Afterwards it calls MainActivity.ReloadMyADSList with 4 and a flag
 * of 1 on success or 0 otherwise.
 */
package cydelia.simtrader.adapters;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andexert.library.RippleView;

import cydelia.simtrader.R;
import cydelia.simtrader.activities.MainActivity;
import cydelia.simtrader.data.SharedPrefernce;
import cydelia.simtrader.data.Util;
import cydelia.simtrader.online.JSONParser;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class Quote_List_ViewAdapter extends RecyclerView.Adapter<Quote_List_ViewAdapter.PersonViewHolder> {

    /**
     * Progress dialog of the delete task. Each removeQuote run creates it in onPreExecute and
     * dismisses it in onPostExecute.
     */
    SweetAlertDialog pDialog;
    JSONParser jParser = new JSONParser();
    /**
     * Holds a list position here, not a server id; removeQuote uses it to index persons.
     */
    public int deleteID = 0;
    public String cat = "";
    String link = Util.webapp + "removeQuote.php";
    List<Person> persons;
    SharedPrefernce sharedPrefernce;
    private static final String SUCCESS = "success";

    public Quote_List_ViewAdapter(List<Person> persons) {
        this.persons = persons;
        // The user from these preferences goes into every delete request.
        sharedPrefernce = new SharedPrefernce(Util.getContext());
    }

    @Override
    public int getItemCount() {
        return persons.size();
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.order_view, viewGroup, false);
        PersonViewHolder pvh = new PersonViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(PersonViewHolder personViewHolder, int i) {
        // Same field-to-view mapping as the order cards: name, then amount, then age shown as the
        // date.
        personViewHolder.ordername.setText(persons.get(i).name);
        personViewHolder.personAge.setText(persons.get(i).amount);
        personViewHolder.date.setText(persons.get(i).age);
        // Copies i into a final local so the anonymous click listener can capture it.
        final int counter = i;
        // The pink tint is applied to the bin icon on every bind.
        Drawable mDrawable = Util.getContext().getResources().getDrawable(R.drawable.ic_bin);
        mDrawable.setColorFilter(new PorterDuffColorFilter(Util.getContext().getResources().getColor(R.color.pink),
                PorterDuff.Mode.MULTIPLY));
        personViewHolder.bookmarks.setImageDrawable(mDrawable);

        personViewHolder.bookmarks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the position is stored. The entry's id and logo are looked up in persons
                // when the background task runs, not at click time.
                deleteID = counter;
                new removeQuote().execute();
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Looks up only the views this adapter binds; invoice, delete, logo and personPhoto stay null.
     */
    public static class PersonViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView ordername;
        TextView personAge;
        TextView date;
        ImageView bookmarks;
        ImageView logo;
        RippleView invoice;
        RippleView delete;
        RelativeLayout personPhoto;

        PersonViewHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cv);
            ordername = (TextView) itemView.findViewById(R.id.person_name);
            personAge = (TextView) itemView.findViewById(R.id.person_age);
            date = (TextView) itemView.findViewById(R.id.date);
            bookmarks = (ImageView) itemView.findViewById(R.id.bookmarks);
        }
    }

    /**
     * Same flow as the order delete, but the request carries the quote's id and logo.
     */
    class removeQuote extends AsyncTask<String, String, JSONObject> {

        /**
         * Stays 0 unless the reply parses and holds success. It is the only outcome onPostExecute
         * sees.
         */
        int successed = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new SweetAlertDialog(Util.getContext(), SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("Deleting..Please Wait!");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            HashMap<String, String> params = new HashMap<>();
            params.put("user", "" + sharedPrefernce.user());
            // The entry's logo field is sent under the name cno alongside its id.
            params.put("id", "" + persons.get(deleteID).id);
            params.put("cno", "" + persons.get(deleteID).logo);

            Log.d("request", "starting " + deleteID);
            //JSON Reading from URL
            JSONObject json = jParser.makeHttpRequest(link, "POST", params);
            try {
                // Checking for SUCCESS TAG
                successed = json.getInt(SUCCESS);
            } catch (Exception e) {
                Log.d("All loaded data", e.toString());
            }
            // Returns null; the result travels in successed instead.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Dismisses the dialog, then reloads through MainActivity. This needs
            // Util.getContext() to be that activity for the cast to succeed.
            pDialog.dismissWithAnimation();
            if (successed == 1) {
                ((MainActivity) Util.getContext()).ReloadMyADSList(4, 1);
            } else {
                ((MainActivity) Util.getContext()).ReloadMyADSList(4, 0);
            }
        }
    }
}
