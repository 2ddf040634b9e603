/*
 * Backs a drawer-style expandable menu: each Menu in `menus` becomes a group row, and some groups
 * expand into child rows taken from `tvs`, `iptvs`, `cats` or `themes`. `getChildrenCount` picks a
 * group's children by its icon resource, or by position for the category group, while
 * `getChildView` picks them by group position alone. For the two to match, the menus must come in
 * a fixed order: tvs first, iptvs or themes second, cats third. Group rows without children
 * forward their taps to the listener.
 */
package com.welderix.tv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welderix.tv.popular.Entities.DoubleString;
import com.welderix.tv.popular.Entities.Menu;
import com.welderix.tv.popular.R;

import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private OnItemClickListener onItemClickListener;
    private List<Menu> menus;
    private HashMap<Integer, String> tvs;
    private List<DoubleString> iptvs,cats;
    private String[] themes;

    public ExpandableListAdapter(Context context,String[] themes, OnItemClickListener onItemClickListener, List<Menu> menus, HashMap<Integer, String> tvs, List<DoubleString> iptvs, List<DoubleString> cats) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        this.themes = themes;
        this.menus = menus;
        this.tvs = tvs;
        this.iptvs = iptvs;
        this.cats = cats;
    }

    @Override
    public int getGroupCount() {
        return menus.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The order of these checks matters. A resource of -1 marks the themes group and is tested
        // first, and the categories group is found by position 2, not by icon.
        if (menus.get(groupPosition).getRes()==-1) return this.themes.length;
        if (menus.get(groupPosition).getRes()==R.drawable.ic_tv && tvs!=null) return tvs.size();
        if (groupPosition==2 && cats!=null) return cats.size();
        if (menus.get(groupPosition).getRes()==R.drawable.ic_tv_2 && iptvs!=null) return iptvs.size();
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Both getters return null, and the views read the backing fields directly, so callers get
        // no item object from the adapter.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Encodes the group in the thousands, so group 1, child 5 gets 2005. Ids stay distinct
        // while a group has fewer than 1000 children.
        return ((groupPosition+1)*1000)+childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates with a null parent, so the root layout params of menu_item are not applied.
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_item, null);
        }
        if (menus.get(groupPosition).getRes()!=-1) {
            TextView name = convertView.findViewById(R.id.menu_name);
            ImageView img = convertView.findViewById(R.id.menu_img);
            name.setText(menus.get(groupPosition).getName());
            img.setImageResource(menus.get(groupPosition).getRes());
            // setOnClickListener makes the row clickable again every time a recycled view is
            // bound. For the expandable groups below, setClickable(false) then lets touches pass
            // to the list so the group expands instead of firing onItemClick.
            convertView.setOnClickListener(v -> onItemClickListener.onItemClick(groupPosition));
            if (menus.get(groupPosition).getRes()==R.drawable.ic_tv && tvs!=null){
            convertView.findViewById(R.id.menu_expand).setVisibility(View.VISIBLE);
            convertView.setClickable(false);
            } else if(menus.get(groupPosition).getRes()==R.drawable.ic_tv_2 && iptvs!=null) {
            convertView.findViewById(R.id.menu_expand).setVisibility(View.VISIBLE);
            convertView.setClickable(false);
            }
            else convertView.findViewById(R.id.menu_expand).setVisibility(View.GONE);
        } else {
           // The group with resource -1 always shows the fixed label "Temas" with the palette icon
           // and always expands.
           TextView name = convertView.findViewById(R.id.menu_name);
           ImageView img = convertView.findViewById(R.id.menu_img);
           name.setText("Temas");
           img.setImageResource(R.drawable.palette);
           convertView.findViewById(R.id.menu_expand).setVisibility(View.VISIBLE);
           convertView.setClickable(false);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_item_child, null);
        }
        // The child text comes from the HashMap values in iteration order, and the values are
        // copied to an array again on each bind.
        if (groupPosition==0)
        ((TextView) convertView.findViewById(R.id.menu_name)).setText(""+tvs.values().toArray()[childPosition]);
        else if(groupPosition==1){
            // When `iptvs` is null, group 1 lists the theme names instead.
            if(iptvs==null) ((TextView) convertView.findViewById(R.id.menu_name)).setText(themes[childPosition]);
            else ((TextView) convertView.findViewById(R.id.menu_name)).setText(iptvs.get(childPosition).getTitle());
        } else if (groupPosition==2) ((TextView) convertView.findViewById(R.id.menu_name)).setText(cats.get(childPosition).getTitle());
        else ((TextView) convertView.findViewById(R.id.menu_name)).setText(themes[childPosition]);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }
}
