/*
 * Shows a list of image sources, each loaded by Glide into the ImageView of an img_item row.
 */
package com.welderix.tv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welderix.tv.popular.R;

import java.util.List;

public class ImgAdapter extends RecyclerView.Adapter<ImgAdapter.ViewHolder> {
    private List<String> imgs;
    private Context context;

    public ImgAdapter(Context context, List<String> data){
        this.imgs =data;
        this.context=context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.img_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Glide loads in the background. Calling into() on a reused holder's view replaces that
        // view's earlier load, so a recycled row does not show a stale image.
        Glide.with(context)
                .load(imgs.get(position))
                .into(holder.imageView);

    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty list.
        return imgs==null?0:imgs.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        public ViewHolder(View v) {
            super(v);
            imageView =v.findViewById(R.id.img);
        }
    }
}
