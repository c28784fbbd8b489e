/*
 * Shows a list of Pasti meals, one row per meal, built from rowcustom_meals. getView hands off to
 * getViewOptimize, which reuses a recycled row when the list offers one and otherwise inflates a
 * new row and stores its looked-up child views in a ViewHolder tag. Each bind writes the meal
 * name, its component text, the protein, carb and fat block values, and the kcal text from the
 * Pasti item at that position.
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
 * Custom Adapter per i pasti e i relativi macronutrienti
 *
 *
 */
public class CustomAdapter3 extends ArrayAdapter<Pasti> {

    /**
     * Assigned in the constructor; the bind code reaches the inflater through getContext()
     * instead.
     */
    private Context context;

    Typeface tf;
    public CustomAdapter3(Context context, int resource, List<Pasti> items) {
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
            // Only reached when convertView is null, so inflation and the view lookups below run
            // once per physical row.
            convertView = inflater.inflate(R.layout.rowcustom_meals, null);

            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.textViewMealName);
            holder.nameComponent = (TextView) convertView.findViewById(R.id.textViewMealComponent);
            holder.Pb = (TextView) convertView.findViewById(R.id.TextViewPb);
            holder.Cb = (TextView) convertView.findViewById(R.id.TextViewCb);
            holder.Gb = (TextView) convertView.findViewById(R.id.TextViewGb);
            holder.Kcal = (TextView) convertView.findViewById(R.id.TextViewK);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Screen - alla posizione "position" della mia lista leggimi l' oggetto della classe "Pasti", il mio obiettivo è visualizzarlo.
        Pasti item = getItem(position);

        // Testo nome item
        holder.name.setText(item.getNome());
        // The component text goes in its own view, separate from the meal name.
        holder.nameComponent.setText(item.getNomeC());

        // Valori di proteine, carboidrati, grassi e kcal.
        holder.Pb.setText(item.getBproteine());
        // The block values and kcal are passed straight to setText; no units or formatting are
        // added here.
        holder.Cb.setText(item.getBcarboidrati());
        holder.Gb.setText(item.getBgrassi());
        holder.Kcal.setText(item.getkcal());

        return convertView;
    }

    /**
     * Caches the six text views of a meal row so a recycled row is rebound without searching its
     * view tree.
     */
    private class ViewHolder {
        public TextView name;
        public TextView nameComponent;
        public TextView Pb;
        public TextView Cb;
        public TextView Gb;
        public TextView Kcal;
    }

}
