/*
 * Shows purchase plans as cards with a name, a price, a type label and up to five feature rows.
 * The feature rows are parsed from each plan's HTML description. Completing the ripple on a card's
 * a2c view starts Cart with the plan's id, name, price and type as extras. Views are reused, so
 * every bind first hides all feature rows and then shows only as many as the plan has.
 */
package cydelia.simtrader.adapters;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TableRow;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andexert.library.RippleView;

import cydelia.simtrader.R;
import cydelia.simtrader.activities.Cart;
import cydelia.simtrader.data.SharedPrefernce;
import cydelia.simtrader.data.Util;
import cydelia.simtrader.data.plans;
import cydelia.simtrader.online.JSONParser;

import java.util.Arrays;
import java.util.List;

public class Plan_List_ViewAdapter extends RecyclerView.Adapter<Plan_List_ViewAdapter.PersonViewHolder> {

    SweetAlertDialog pDialog;
    String link = Util.webapp + "removeFav.php";
    JSONParser jParser = new JSONParser();
    List<plans> plan;
    SharedPrefernce sharedPrefernce;
    private static final String SUCCESS = "success";

    public Plan_List_ViewAdapter(List<plans> plan) {
        this.plan = plan;
        sharedPrefernce = new SharedPrefernce(Util.getContext());
    }

    @Override
    public int getItemCount() {
        return plan.size();
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.plans, viewGroup, false);
        PersonViewHolder pvh = new PersonViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(PersonViewHolder personViewHolder, final int i) {
        personViewHolder.title.setText(plan.get(i).name);
        // Prints, for example, "$ 12 " for a price of 12.
        personViewHolder.price.setText("$ "+plan.get(i).price + " ");
        // Daily plans are labelled as an ad package; every other type shows as "| (<type> Plan)",
        // for example "| (Monthly Plan)".
        if(plan.get(i).type.equalsIgnoreCase("Daily"))
            personViewHolder.type.setText("| (Ad Package)");
        else
            personViewHolder.type.setText("| (" + plan.get(i).type + " Plan)");
        // Rows shown for an earlier, longer plan would otherwise stay visible on a reused holder.
        for (int k = 0; k < 5; k++) {
            personViewHolder.tabs[k].setVisibility(View.GONE);
        }
        // Strips the list markup and turns each closing span into a comma, then splits on commas
        // with any spaces around them. For example, two items "Ten ads" and "Top listing" become
        // "Ten ads,Top listing,". Java's split drops the trailing empty piece, leaving two
        // features. A comma inside a feature's text also splits it into two features.
        List<String> features = Arrays.asList(plan.get(i).description.replaceAll("<li><i class=\"fa\"><img src=\"/images/checks.png\"></i><span>", "").replaceAll("</span>", ",").replaceAll("</li>", "").split("\\s*,\\s*"));
        // Only indexes 0 to 4 are bound in the holder, so at most five items are shown.
        for (int k = 0; k < features.size() && k < 5; k++) {
            personViewHolder.value[k].setText(features.get(k).replaceAll(",", ""));
            personViewHolder.tabs[k].setVisibility(View.VISIBLE);
        }

        // Fires when the ripple animation completes, not on the first touch.
        personViewHolder.a2c.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Intent act = new Intent(Util.getContext(),Cart.class);
                act.putExtra("id",plan.get(i).plan_id);
                act.putExtra("name",plan.get(i).name);
                act.putExtra("price",plan.get(i).price);
                // Cart receives the same type mapping as the label, but without the bar and
                // brackets.
                if(plan.get(i).type.equalsIgnoreCase("Daily"))
                    act.putExtra("type","Ad Package");
                else
                    act.putExtra("type",plan.get(i).type);
                Util.getContext().startActivity(act);
            }
        });

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Both arrays have ten slots and tabIds lists nine ids, but only the first five of each are
     * looked up. These pair value1 to value5 with rows id1 to id5.
     */
    public static class PersonViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView title;
        TextView[] value = new TextView[10];
        TableRow[] tabs = new TableRow[10];
        TextView price;
        TextView type;
        WebView discount;
        RippleView a2c;

        PersonViewHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cv);
            title = (TextView) itemView.findViewById(R.id.title);
            price = (TextView) itemView.findViewById(R.id.price);
            type = (TextView) itemView.findViewById(R.id.cate);
            discount = (WebView) itemView.findViewById(R.id.discount);
            a2c = (RippleView) itemView.findViewById(R.id.a2c);

            int[] valueIds = {R.id.value1, R.id.value2, R.id.value3, R.id.value4, R.id.value5};
            int[] tabIds = {R.id.id1, R.id.id2, R.id.id3, R.id.id4, R.id.id5, R.id.id6, R.id.id7, R.id.id8, R.id.id9};
            // Fills only the first five slots of each array, pairing value1 with id1 through
            // value5 with id5.
            for (int i = 0; i < 5; i++) {
                value[i] = (TextView) itemView.findViewById(valueIds[i]);
                tabs[i] = (TableRow) itemView.findViewById(tabIds[i]);
            }
        }


    }
}
