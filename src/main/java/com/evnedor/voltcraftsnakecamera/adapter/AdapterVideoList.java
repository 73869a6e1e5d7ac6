/*
 * Supplies ListView rows for video entries, each showing the file name from the bean's path, the
 * bean's bitmap as the picture background, and a checkbox for selection mode. Rows read the beans
 * live from listBean, so bitmaps set on those beans by other code appear after the next
 * notifyDataSetChanged. Checkbox taps update mapPosion and listTempBean, and getTempBeans exposes
 * listTempBean to the caller.
 */
package com.evnedor.voltcraftsnakecamera.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnedor.voltcraftsnakecamera.R;
import com.evnedor.voltcraftsnakecamera.Utils.VideoImageBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter over VideoImageBean rows. Selection is tracked by position in mapPosion and by bean in
 * listTempBean.
 */
public class AdapterVideoList extends BaseAdapter {

    /**
     * Selected beans in tap order; getTempBeans returns this same list.
     */
    private List<VideoImageBean> listTempBean;
    private Context context;
    private DisplayImageOptions options;
    /**
     * True while the checkboxes are visible.
     */
    private boolean isUpdate;
    /**
     * Checked state keyed by row position; no entry means unchecked.
     */
    private Map<Integer, Boolean> mapPosion;

    public AdapterVideoList(List<VideoImageBean> listBean, Context context) {
        this.context = context;
        this.listBean = listBean;
        mapPosion = new HashMap<>();
        listTempBean = new ArrayList<>();
    }

    public List<VideoImageBean> getTempBeans() {
        return listTempBean;
    }

    /**
     * true shows the checkboxes and clears the earlier selection. false hides them and keeps the
     * selected beans, so getTempBeans stays valid for the caller.
     */
    public void setVisibility(boolean b) {
        if(b){
            mapPosion.clear();
            listTempBean.clear();
        }
        isUpdate = b;
        notifyDataSetChanged();
    }

    /**
     * The list the rows are drawn from, stored by reference from the constructor, so the caller's
     * edits to it show after notifyDataSetChanged.
     */
    List<VideoImageBean> listBean;
    @Override
    public int getCount() {
        return listBean.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the bean.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // A fresh row view is inflated for every position
        // The row is inflated without a parent, so the root's layout_* attributes are not
        // applied.
        convertView = LayoutInflater.from(context).inflate(R.layout.adapter_filelistvideo, null);
        ViewHolder holder = new ViewHolder();
        holder.name = (TextView) convertView.findViewById(R.id.list_item_name);
        holder.image = (ImageView) convertView.findViewById(R.id.list_item_image);
        holder.list_item_check = (CheckBox) convertView.findViewById(R.id.list_item_check);
        // INVISIBLE keeps the checkbox's space, so the name and picture do not move between modes.
        if(isUpdate){
            holder.list_item_check.setVisibility(View.VISIBLE);
        }else {
            holder.list_item_check.setVisibility(View.INVISIBLE);
        }
        // Only a non-empty list gets the listener, check state, name and picture bound to the row.
        if(listBean != null && listBean.size() > 0) {
            holder.list_item_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles selection: a stored true becomes false and the bean leaves
                    // listTempBean; otherwise true is stored and the bean is appended.
                    if (mapPosion.get(position) != null && mapPosion.get(position)) {
                        mapPosion.put(position, false);
                        if (listBean.get(position) != null) {
                            listTempBean.remove(listBean.get(position));
                        }
                    } else {
                        mapPosion.put(position, true);
                        listTempBean.add(listBean.get(position));
                    }
                }
            });
            if (mapPosion.get(position) != null && mapPosion.get(position)) {
                holder.list_item_check.setChecked(true);
            } else {
                holder.list_item_check.setChecked(false);
            }
            String path = listBean.get(position).getPath();
            // Shows the text after the last slash, e.g. /x/video/clip.mp4 shows clip.mp4.
            holder.name.setText(path.substring(path.lastIndexOf("/") + 1, path.length()));

            // A bean without a bitmap leaves the layout's own background, since the row is newly
            // inflated each time.
            if (listBean.get(position).getImage() != null) {
                holder.image.setBackgroundDrawable(new BitmapDrawable(listBean.get(position).getImage()));
            }

        }
        return convertView;
    }
    static class ViewHolder {
        TextView name;
        ImageView image;
        CheckBox list_item_check;
    }
}
