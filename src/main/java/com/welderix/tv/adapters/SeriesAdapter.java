/*
 * Shows a list of Channel items as rows of the serie_item layout in a RecyclerView, and each row
 * shows only the channel's name. The caller passes in the list and an OnItemClick callback. Each
 * ViewHolder sets one click listener on its row, and that listener reports the row's adapter
 * position to the callback, so the caller maps the position back into its own list. A null list is
 * shown as empty.
 */
package com.welderix.tv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welderix.tv.popular.Entities.Channel;
import com.welderix.tv.popular.R;

import java.util.List;

public class SeriesAdapter extends RecyclerView.Adapter<SeriesAdapter.ViewHolder> {

    private List<Channel> channelList;
    private Context context;
    private OnItemClick onItemClick;

    public SeriesAdapter(Context context, List<Channel> list, OnItemClick onItemClick){
        this.channelList = list;
        this.context = context;
        this.onItemClick = onItemClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent .getContext()).inflate(R.layout.serie_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.textView.setText(channelList.get(position).getName());

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder is never called against it.
        return channelList!=null ?channelList.size(): 0;
    }

    public interface OnItemClick{
        void onItemClick(int pos);
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private TextView textView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.serie_tv);

            // The listener is attached once per holder rather than on every bind;
            // getAdapterPosition is read at click time, so a recycled holder reports the row it
            // currently shows.
            itemView.setOnClickListener(v -> {
                onItemClick.onItemClick(getAdapterPosition());

            });
        }
    }
}
