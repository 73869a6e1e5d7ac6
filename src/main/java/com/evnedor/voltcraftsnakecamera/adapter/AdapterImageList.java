package com.evnedor.voltcraftsnakecamera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnedor.voltcraftsnakecamera.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AdapterImageList extends BaseAdapter {
    private List<String> listPath;
    /**
     * Selected paths in tap order; getTempPaths returns this same list, so the caller sees later
     * taps too.
     */
    private List<String> listTempPath;
    private Context context;
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Checked state keyed by row position; a missing key counts as unchecked.
     */
    private Map<Integer, Boolean> mapPosion;
    /**
     * True while selection mode is on and the checkboxes are visible.
     */
    private boolean isUpdate;
    public AdapterImageList(List<String> listPath, Context context, DisplayImageOptions options) {

        this.listPath = listPath;
        this.context = context;
        this.options = options;
        mapPosion = new HashMap<>();
        listTempPath = new ArrayList<>();
    }

    public List<String> getTempPaths() {
        return listTempPath;
    }

    @Override
    public int getCount() {
        return listPath.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * true clears both selection stores before the checkboxes appear; false hides them but keeps
     * the selection, so getTempPaths still holds it.
     */
    public void setVisibility(boolean b) {
        if(b){
            mapPosion.clear();
            listTempPath.clear();
        }
        isUpdate = b;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // A fresh row view is inflated for every position
        convertView = LayoutInflater.from(context).inflate(R.layout.adapter_filelistvideo, viewGroup, false);
        ViewHolder holder = new ViewHolder();
        holder.name = (TextView) convertView.findViewById(R.id.list_item_name);
        holder.image = (ImageView) convertView.findViewById(R.id.list_item_image);
        holder.list_item_check = (CheckBox) convertView.findViewById(R.id.list_item_check);
        // INVISIBLE rather than GONE keeps the checkbox's space, so the name and picture stay in
        // place when the mode changes.
        if(isUpdate){
            holder.list_item_check.setVisibility(View.VISIBLE);
        }else {
            holder.list_item_check.setVisibility(View.INVISIBLE);
        }
        holder.list_item_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles this row: the first tap at position 3 stores true and appends its path;
                // a second tap stores false and removes that path, meaning the first equal entry
                // if the list has duplicates.
                if(mapPosion.get(position) != null && mapPosion.get(position)){
                    mapPosion.put(position,false);
                    if(listPath.get(position) != null){
                        listTempPath.remove(listPath.get(position));
                    }
                }else{
                    mapPosion.put(position,true);
                    listTempPath.add(listPath.get(position));
                }
            }
        });
        // The check state is restored from mapPosion because every row is newly inflated and keeps
        // no earlier state.
        if(mapPosion.get(position) != null && mapPosion.get(position)) {
            holder.list_item_check.setChecked(true);
        }else{
            holder.list_item_check.setChecked(false);
        }


        // Tags the image with the same URI that the loader receives.
        holder.image.setTag("file://" + listPath.get(position));
        // Shows the text after the last slash, e.g. /sdcard/a/b.jpg gives b.jpg; a path with no
        // slash is shown whole, because lastIndexOf returns -1 and the substring starts at 0.
        holder.name.setText(listPath.get(position).substring(listPath.get(position).lastIndexOf("/") + 1, listPath.get(position).length()));
        ImageLoader.getInstance().displayImage("file://" + listPath.get(position), holder.image, options, animateFirstListener);
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        ImageView image;
        CheckBox list_item_check;
    }

    /**
     * displayedImages is static, so the record of shown URIs is shared by every adapter instance;
     * entries are added here but not removed in this class.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap means nothing loaded, so there is no fade and no record, and the same
            // URI can still fade in on a later successful load.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // 500 is the fade duration in milliseconds.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
