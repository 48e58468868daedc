/*
 * Supplies a ListView with MediaRouter routes from a list shared by reference with its owner. The
 * first entry of that list is skipped: getCount reports one less than the size, and getItem shifts
 * each position up by one. Row views are recycled, with a ViewHolder kept in each view's tag.
 * Because the list is not copied, the owner must call notifyDataSetChanged after changing it.
 */
package com.rentefen.chromecastunitylib.chromecast;

import android.support.v7.media.MediaRouter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentefen.chromecastunitylib.R;

import java.util.List;

/**
 * Adapter for the cast device scanning list.
 */
public class DeviceListAdapter extends BaseAdapter
{
    private static final String TAG = DeviceListAdapter.class.getSimpleName();

    private List<MediaRouter.RouteInfo> _devices;
    private LayoutInflater _inflater;

    public DeviceListAdapter(LayoutInflater inflater, List<MediaRouter.RouteInfo> devices)
    {
        _inflater = inflater;
        _devices = devices;
    }

    @Override
    public int getCount()
    {
        // For example, with three routes the count is 2, and positions 0 and 1 map to list entries
        // 1 and 2.
        return _devices == null ? 0 : _devices.size() - 1;
    }

    @Override
    public MediaRouter.RouteInfo getItem(int position)
    {
        return _devices.get(position + 1);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        ViewHolder holder;
        // A new row is inflated only when there is no view to recycle; a recycled view brings back
        // its holder through the tag.
        if (view == null)
        {
            view = _inflater.inflate(R.layout.list_item_device, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)view.getTag();
        }
        holder.update(getItem(position));

        return view;
    }

    protected static final class ViewHolder
    {
        private TextView _nameText;
        private TextView _descText;

        public ViewHolder(View view)
        {
            _nameText = view.findViewById(R.id.name);
            _descText = view.findViewById(R.id.description);
        }

        public void update(MediaRouter.RouteInfo route)
        {
            _nameText.setText(route.getName());
            String desc = route.getDescription();
            // A null or empty description hides the second line. Its text is also cleared, so a
            // recycled row shows nothing left over from an earlier route.
            if (TextUtils.isEmpty(desc))
            {
                _descText.setVisibility(View.GONE);
                _descText.setText("");
            }
            else
            {
                _descText.setVisibility(View.VISIBLE);
                _descText.setText(desc);
            }
        }
    }
}
