/*
 * Builds the rows of a meal-planner list from Pasti items using rowcustom_menu_planner. It follows
 * the same recycle-and-rebind path as the other meal adapters: a row is inflated and its child
 * views are cached in a ViewHolder tag only when convertView is null. Each bind then refreshes the
 * row from the item at the position. Besides the name, component text, macro block values and
 * kcal, each row also shows the meal type as text and as an image.
 */
package com.obtatec.dieta_zona.CustomAdapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtatec.dieta_zona.Pasti;
import com.obtatec.dieta_zona.R;

import java.util.List;

public class CustomAdapterMP extends ArrayAdapter<Pasti> {

    private Context context;
    /**
     * Declared but not read by the code in this class.
     */
    Typeface tf;

    public CustomAdapterMP(Context context, int resource, List<Pasti> items) {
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
            // The planner layout adds the meal-type text and image views that the plain meal rows
            // lack.
            convertView = inflater.inflate(R.layout.rowcustom_menu_planner, null);

            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.textViewMealName);
            holder.nameComponent = (TextView) convertView.findViewById(R.id.textViewMealComponent);
            holder.Pb = (TextView) convertView.findViewById(R.id.TextViewPb);
            holder.Cb = (TextView) convertView.findViewById(R.id.TextViewCb);
            holder.Gb = (TextView) convertView.findViewById(R.id.TextViewGb);
            holder.Kcal = (TextView) convertView.findViewById(R.id.TextViewK);
            // The meal-type views are looked up together with the macro views, so the holder stays
            // complete for every reuse.
            holder.TipoPasto = (TextView) convertView.findViewById(R.id.textMenuTipoPasto);
            holder.ImageTipoPasto = (ImageView) convertView.findViewById(R.id.imageTipoPasto);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Screen - alla posizione "position" della mia lista leggimi l' oggetto della classe "Pasti", il mio obiettivo è visualizzarlo.
        Pasti item = getItem(position);

        // Testo nome item
        holder.name.setText(item.getNome());
        holder.nameComponent.setText(item.getNomeC());

        // Valori di proteine, carboidrati, grassi e kcal.
        holder.Pb.setText(item.getBproteine());
        holder.Cb.setText(item.getBcarboidrati());
        holder.Gb.setText(item.getBgrassi());
        holder.Kcal.setText(item.getkcal());

        // The meal type is rewritten on every bind, like the other fields, so a recycled row never
        // keeps the previous meal's type.
        holder.TipoPasto.setText(item.getTipoPasto());

        // setImageResource takes a drawable resource id, so the value from getImageTipoPasto is
        // used as an id rather than as image data.
        holder.ImageTipoPasto.setImageResource(item.getImageTipoPasto());

        return convertView;
    }

    /**
     * Caches the eight child views of a planner row so binding avoids repeated findViewById calls.
     */
    private class ViewHolder {
        public TextView name;
        public TextView nameComponent;
        public TextView Pb;
        public TextView Cb;
        public TextView Gb;
        public ImageView ImageTipoPasto;
        public TextView TipoPasto;
        public TextView Kcal;
    }

}
