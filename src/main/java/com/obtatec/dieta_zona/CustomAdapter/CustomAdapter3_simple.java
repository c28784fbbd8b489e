/*
 * Shows a list of Pasti meals with the rowcustom_meals_simple layout. Each row holds the meal name
 * and its protein, carb, fat and kcal values, with no component line. Rows are recycled: a new row
 * is inflated only when convertView is null, and its child views are kept in a ViewHolder tag for
 * later binds. Every bind overwrites all five text views from the item at the current position.
 */
package com.obtatec.dieta_zona.CustomAdapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obtatec.dieta_zona.Pasti;
import com.obtatec.dieta_zona.R;

import java.util.List;

/**
 *
 * Custom Adapter per le liste pasti
 *
 *
 *
 */
public class CustomAdapter3_simple extends ArrayAdapter<Pasti> {

    /**
     * Set once in the constructor and not read by the bind code shown.
     */
    private Context context;

    Typeface tf;
    public CustomAdapter3_simple(Context context, int resource, List<Pasti> items) {
        super(context, resource, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewOptimize( position,convertView,parent);
    }

    /*  optimized listview  */
    public View getViewOptimize(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
            // This layout has no component-name view, so the holder below skips that lookup.
            convertView = inflater.inflate(R.layout.rowcustom_meals_simple, null);

            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.textViewMealName);
            holder.Pb = (TextView) convertView.findViewById(R.id.TextViewPb);
            holder.Cb = (TextView) convertView.findViewById(R.id.TextViewCb);
            holder.Gb = (TextView) convertView.findViewById(R.id.TextViewGb);
            holder.Kcal = (TextView) convertView.findViewById(R.id.TextViewK);
            convertView.setTag(holder);

        } else {
            // Safe to cast because every row inflated above is given a ViewHolder tag before it is
            // returned.
            holder = (ViewHolder) convertView.getTag();
        }

        // Screen - alla posizione "position" della mia lista leggimi l' oggetto della classe "Pasti", il mio obiettivo è visualizzarlo.
        Pasti item = getItem(position);

        // Testo nome item
        holder.name.setText(item.getNome());

        // Valori di proteine, carboidrati, grassi e kcal.
        holder.Pb.setText(item.getBproteine());
        // Every field is rewritten on each bind, so a recycled row shows nothing left over from
        // its previous meal.
        holder.Cb.setText(item.getBcarboidrati());
        holder.Gb.setText(item.getBgrassi());
        holder.Kcal.setText(item.getkcal());

        return convertView;
    }

    /**
     * Holds the five text views of one row, found once when the row is inflated.
     */
    private class ViewHolder {
        public TextView name;
        public TextView Pb;
        public TextView Cb;
        public TextView Gb;
        public TextView Kcal;
    }

}
