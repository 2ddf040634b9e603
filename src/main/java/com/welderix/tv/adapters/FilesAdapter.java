/*
 * Lists File entries, each row showing a title, a link and a radio button for its selected flag.
 * Taps on the radio button, taps on the row and long presses are each sent to the listener with
 * the adapter position. `swapData` replaces the whole list and redraws.
 */
package com.welderix.tv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welderix.tv.popular.Entities.File;
import com.welderix.tv.popular.R;

import java.util.ArrayList;
import java.util.List;

public class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.MyViewHolder> {

    private ArrayList<File> files;
    private Context context;
    private OnItemClickListner onItemClickListner;

    public FilesAdapter(ArrayList<File> files, OnItemClickListner onItemClickListner, Context context) {
        this.files = files;
        this.onItemClickListner = onItemClickListner;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.file_row, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.link.setText(files.get(position).getLink());
        holder.title.setText(files.get(position).getTitle());
        // The radio state comes only from isSelected. Clicking it doesn't change the model, so the
        // row shows any change only after the list is bound again.
        holder.selected.setChecked(files.get(position).isSelected());
    }

    @Override
    public int getItemCount() {
        return files==null?0:files.size();
    }

    public void swapData(List<File> files1){
        // The argument must really be an ArrayList, or this cast throws ClassCastException.
        files = (ArrayList<File>) files1;
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView title,link;
        RadioButton selected;

        public MyViewHolder(View view) {
            super(view);
            img=view.findViewById(R.id.thempm3u);
            title=view.findViewById(R.id.file_title);
            link=view.findViewById(R.id.file_link);
            selected=view.findViewById(R.id.select);
            selected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The raw adapter position is passed on as is, and it is -1 (NO_POSITION)
                    // while the item is pending layout or removal.
                    onItemClickListner.onCheckChange(getAdapterPosition());
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListner.OnItemClick(getAdapterPosition());
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onItemClickListner.onLongClick(getAdapterPosition());
                    // Returning true consumes the long press, so the plain click listener does not
                    // also fire.
                    return true;
                }
            });
        }
    }

    public interface OnItemClickListner{
        void OnItemClick(int position);
        void onCheckChange(int position);
        void onLongClick(int position);

    }
}
