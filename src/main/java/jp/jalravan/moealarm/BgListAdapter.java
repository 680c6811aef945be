/*
 * Feeds BgListData items to a list view, showing each one as a thumbnail bitmap and a title in a
 * row inflated from the bg_list layout.
 */
package jp.jalravan.moealarm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class BgListAdapter extends ArrayAdapter<BgListData> {
    private LayoutInflater layoutInflater;

    public BgListAdapter(final Context context, final int textViewResourceId, final List<BgListData> objects) {
        super(context, textViewResourceId, objects);
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final BgListData item = this.getItem(position);
        // A recycled row is reused as it is and only a null convertView is inflated. Both views
        // are overwritten below, so no data from the row's previous item stays visible.
        if (convertView == null) {
            convertView = this.layoutInflater.inflate(R.layout.bg_list, null);
        }
        ((ImageView) convertView.findViewById(R.id.BgThumbnailImageView)).setImageBitmap(item.getBgThumbnailBitmap());
        ((TextView) convertView.findViewById(R.id.BgTitleTextView)).setText(item.getBgTitle());
        return convertView;
    }
}
