/*
 * Shows channels in a RecyclerView from two lists: `channels` is the full list and `copy` is the
 * subset actually on screen. `filter`, `setCateg` and `notif` each rebuild `copy` from `channels`
 * and then refresh the view. Binding and click handling read rows from `copy`. Before calling the
 * listener, the click handlers turn a screen position back into an index in `channels`, so
 * listeners always receive full-list positions.
 */
package com.welderix.tv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welderix.tv.popular.Entities.Channel;
import com.welderix.tv.popular.R;

import java.util.ArrayList;
import java.util.List;

public class ChannelsAdapter extends RecyclerView.Adapter<ChannelsAdapter.ChannelViewHolder> {
    /**
     * `channels` is kept by reference, while `copy` is a new list built from it, so later changes
     * to `channels` show only after `notif`, `filter` or `setCateg`.
     */
    private List<Channel> channels,copy;
    private OnItemClickListener onItemClickListener;
    private Context context;
    /**
     * -1 inflates channel_list_item, 0 inflates movie_grid_item, and any other value inflates
     * serie_grid_item.
     */
    private int shape=-1;

    public ChannelsAdapter(Context context, List<Channel> channels){
        this.channels = channels;
        this.context=context;
        copy= new ArrayList<>(channels);
        // The context must implement OnItemClickListener, or this cast throws ClassCastException.
        onItemClickListener=(OnItemClickListener) context;
    }

    public ChannelsAdapter(Context context, List<Channel> channels,OnItemClickListener onItemClickListener){
        this.channels = channels;
        this.context=context;
        copy= new ArrayList<>(channels);
        this.onItemClickListener=onItemClickListener;
    }

    public ChannelsAdapter(Context context, List<Channel> channels,OnItemClickListener onItemClickListener, int shape){
        this.channels = channels;
        this.context=context;
        copy= new ArrayList<>(channels);
        this.onItemClickListener=onItemClickListener;
        this.shape=shape;
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (shape==-1) return new ChannelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_list_item, parent, false));
        if (shape==0) return new ChannelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_grid_item, parent, false));
        return new ChannelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.serie_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
        Glide.with(context).load(copy.get(position).getImg()).into(holder.imageView);
        holder.channelName.setText(copy.get(position).getName());
        holder.channelDesc.setText(copy.get(position).getDesc());
        // Both branches set a color because holders are recycled, and a row must not keep the star
        // color of the channel it showed before.
        if(copy.get(position).isFav()) holder.fvButton.setColorFilter(context.getResources().getColor(R.color.yellow));
        else holder.fvButton.setColorFilter(context.getResources().getColor(R.color.light_gray));
    }

    @Override
    public int getItemCount() {
        return copy==null?0:copy.size();
    }

    /**
     * Rebuilds `copy` from the whole list, which also drops any active name or category filter.
     */
    public void notif(){
        copy= new ArrayList<>(channels);
        notifyDataSetChanged();
    }

    class ChannelViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView,fvButton;
        TextView channelName,channelDesc;
        public ChannelViewHolder(View v) {
            super(v);
            imageView=v.findViewById(R.id.channel_img);
            fvButton=v.findViewById(R.id.channel_like);
            channelName=v.findViewById(R.id.channel_name);
            channelDesc=v.findViewById(R.id.channel_desc);
            v.setOnClickListener(v1 -> {
                    // This skips taps made while the item has no adapter position, for example
                    // during a pending layout or a removal.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Equal sizes are taken to mean that nothing is filtered, so the position is
                    // passed as is. Otherwise the element is looked up: with channels [A,B,C] and
                    // only C shown, a tap on row 0 reports indexOf(C) = 2.
                    if (channels.size()==copy.size()) onItemClickListener.onItemClick(getAdapterPosition());
                    else onItemClickListener.onItemClick(channels.indexOf(copy.get(getAdapterPosition())));
            });
            fvButton.setOnClickListener(v1 -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // The star is recolored at once from the current isFav value, on the expectation
                // that the listener flips that flag.
                if(copy.get(getAdapterPosition()).isFav()) fvButton.setColorFilter(context.getResources().getColor(R.color.light_gray)); else fvButton.setColorFilter(context.getResources().getColor(R.color.yellow));
                if (channels.size()==copy.size()) onItemClickListener.onLikeClick(getAdapterPosition());
                else onItemClickListener.onLikeClick(channels.indexOf(copy.get(getAdapterPosition())));
            });
        }
    }

    public void filter(String text){
        // An empty query shows everything. Otherwise the match is a case-insensitive substring of
        // the name, so "new" matches "CNN News".
        if(text.equals("")){ copy= new ArrayList<>(channels); } else {
            copy= new ArrayList<>();
            for (Channel c:channels){
                if(c.getName().toLowerCase().contains(text.toLowerCase())){
                    copy.add(c);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setCateg(int categ){
        // -1 means all categories. Each call filters from the full list, so it replaces a name
        // filter rather than combining with it.
        if (categ==-1){ copy= new ArrayList<>(channels); } else {
            copy= new ArrayList<>();
            for (Channel c:channels){
                if(c.getCateg()==categ){
                    copy.add(c);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Positions given to both callbacks are indices into the full `channels` list, not into the
     * visible rows.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
        void onLikeClick(int position);
    }
}
