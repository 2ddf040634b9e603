/*
 * Shows channels in a RecyclerView in the same way as ChannelsAdapter: `channels` is the full
 * list, `copy` is the visible subset, and the two are kept apart. `filter`, `setCateg` and `notif`
 * rebuild `copy` from `channels` and refresh the view. The click handlers map screen rows back to
 * indices in `channels` before calling the shared ChannelsAdapter.OnItemClickListener. The row
 * layout depends on `shape` and `showLike`, which also decides whether the favorite star is shown.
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

public class LinearChannelAdapter extends RecyclerView.Adapter<LinearChannelAdapter.ChannelViewHolder> {
    private List<Channel> channels,copy;
    private ChannelsAdapter.OnItemClickListener onItemClickListener;
    private Context context;
    /**
     * The shape constructor never sets this, so it stays false there and the star stays hidden.
     */
    private boolean showLike;
    /**
     * -1 means no shape was given, and the layout then depends on `showLike`.
     */
    private int shape=-1;

    public LinearChannelAdapter(Context context, List<Channel> channels,boolean showLike){
        this.channels = channels;
        this.context=context;
        // The context must implement ChannelsAdapter.OnItemClickListener, or this cast throws
        // ClassCastException.
        onItemClickListener=(ChannelsAdapter.OnItemClickListener) context;
        this.showLike=showLike;
        copy= new ArrayList<>(channels);
    }

    public LinearChannelAdapter(Context context, List<Channel> channels,int shape,ChannelsAdapter.OnItemClickListener onItemClickListener){
        this.channels = channels;
        this.context=context;
        this.onItemClickListener=onItemClickListener;
        this.shape=shape;
        copy= new ArrayList<>(channels);
    }

    public LinearChannelAdapter(Context context, List<Channel> channels,boolean showLike, ChannelsAdapter.OnItemClickListener onItemClickListener){
        this.channels = channels;
        this.context=context;
        this.onItemClickListener=onItemClickListener;
        this.showLike=showLike;
        copy= new ArrayList<>(channels);
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inner if/else is the body of this if, so lines below run only when shape is -1.
        // Shape 1 inflates serie_row, and any other value inflates movie_list_item.
        if (shape!=-1)
            if (shape==1) return new ChannelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.serie_row, parent, false));
            else return new ChannelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_list_item, parent, false));
        // With no shape set, showLike picks channel_list_row, and ch_item_row is used otherwise.
        if (showLike) return new ChannelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_list_row, parent, false));
        return new ChannelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ch_item_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
        Glide.with(context).load(copy.get(position).getImg()).into(holder.imageView);
        holder.channelName.setText(copy.get(position).getName());
        holder.channelDesc.setText(copy.get(position).getDesc());
        // Visibility and color are set on every bind, because a recycled holder may carry the
        // state of another row.
        if(showLike) {
            holder.fvButton.setVisibility(View.VISIBLE);
            if (copy.get(position).isFav())
                holder.fvButton.setColorFilter(context.getResources().getColor(R.color.yellow));
            else
                holder.fvButton.setColorFilter(context.getResources().getColor(R.color.light_gray));
        }else
            holder.fvButton.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return copy==null?0:copy.size();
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
                // This ignores taps on an item that has no adapter position at the moment.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // Equal sizes are read as "not filtered" and the position goes straight through.
                // Otherwise indexOf finds the element's first equal entry in the full list: with
                // [A,B,C] filtered to [B], row 0 reports 1.
                if (channels.size()==copy.size()) onItemClickListener.onItemClick(getAdapterPosition());
                else onItemClickListener.onItemClick(channels.indexOf(copy.get(getAdapterPosition())));
            });
            fvButton.setOnClickListener(v1 -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // The star color flips from the current isFav value before the listener is told,
                // on the expectation that the listener updates the flag.
                if(copy.get(getAdapterPosition()).isFav()) fvButton.setColorFilter(context.getResources().getColor(R.color.light_gray)); else fvButton.setColorFilter(context.getResources().getColor(R.color.yellow));
                if (channels.size()==copy.size()) onItemClickListener.onLikeClick(getAdapterPosition());
                else onItemClickListener.onLikeClick(channels.indexOf(copy.get(getAdapterPosition())));
            });
        }
    }

    /**
     * An empty query restores every channel. Otherwise names are matched as case-insensitive
     * substrings, so "sport" matches "ESPN Sports".
     */
    public void filter(String text){
        if(text.equals("")){
            copy= new ArrayList<>(channels);
        }
        else{
            copy= new ArrayList<>();
            for (Channel c:channels){
                if(c.getName().toLowerCase().contains(text.toLowerCase())){
                    copy.add(c);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * -1 selects all categories. Each call starts from the full list, so it discards any name
     * filter in effect.
     */
    public void setCateg(int categ){
        if (categ==-1){
            copy= new ArrayList<>(channels);
        } else {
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
     * Brings `copy` back in line with `channels` after the caller has changed the full list, and
     * clears any filter.
     */
    public void notif(){
        copy= new ArrayList<>(channels);
        notifyDataSetChanged();
    }
}
