/*
 * Backs PostBlog's image dialog with two rows, each an image_dialog_item whose text comes from a
 * string resource: position 0 the gallery, position 1 the camera.
 */
package cydelia.simtrader.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cydelia.simtrader.R;

/**
 * The two choices of PostBlog's image dialog: position 0 the gallery, position 1 the camera.
 */
public class image_dialog_list extends BaseAdapter {
    Context con;
    boolean isGrid;
    int[] items = {R.string.image_gallery, R.string.image_camera};

    public image_dialog_list(Context con, boolean isGrid) {
        this.con = con;
        this.isGrid = isGrid;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the resolved text, not the resource id, so callers get the label as shown.
        return con.getString(items[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its text is reset.
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(con).inflate(R.layout.image_dialog_item, parent, false);
        }
        ((TextView) v.findViewById(R.id.text_view)).setText(items[position]);
        return v;
    }
}
