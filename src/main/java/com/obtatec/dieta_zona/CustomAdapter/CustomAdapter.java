/*
 * Turns each Alimenti object into a list row built from rowcustom. getView hands off to
 * getViewOptimize, which inflates a row only when the list supplies no recycled one, and caches
 * the row's child views in a ViewHolder stored as the row's tag. Every call then rewrites the row
 * from the item at that position: the name, a protein/carb/fat line, a quality color swatch, and
 * the "used food" styling.
 */
package com.obtatec.dieta_zona.CustomAdapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtatec.dieta_zona.Alimenti;
import com.obtatec.dieta_zona.R;

import java.util.List;

public class CustomAdapter extends ArrayAdapter<Alimenti> {


    /**
     * Kept so the bind step can read the localized fat symbol with getString.
     */
    private Context context;
    public CustomAdapter(Context context, int resource, List<Alimenti> items) {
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
            // Inflation happens only for a brand-new row; the inflated row is then reused for many
            // positions.
            convertView = inflater.inflate(R.layout.rowcustom, null);

            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.textViewName);
            holder.number = (TextView) convertView.findViewById(R.id.textViewNumber);
            holder.quality = (ImageView) convertView.findViewById(R.id.imgquality);
            holder.UsedFoodIcon = convertView.findViewById(R.id.UsedFoodIcon);
            // The holder is attached as the tag on every newly inflated row, so the getTag cast in
            // the else branch always finds one.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Screen - alla posizione "position" della mia lista leggimi l' oggetto della classe "Alimenti", il mio obiettivo è visualizzarlo.
        Alimenti item = getItem(position);

        // Testo nome item
        holder.name.setText(item.getNome());

        // Testo item - attualmente è composto da 3 dati: proteine, carboidrati e grassi.
        holder.number.setText("P: "+ item.getproteine() + "  C: "+ item.getcarboidrati() + "  "+context.getString(R.string.GrassiSymbol) + item.getgrassi());

        // Colore bella brutta o media
        if( Integer.parseInt( item.getquality() ) == 1) holder.quality.setBackgroundColor(Color.parseColor("#00AA00")); //verde
        // Quality comes back as text and is parsed on each test. Only 1, 2 and 3 map to green,
        // yellow and red. Non-numeric text makes parseInt throw NumberFormatException.
        if( Integer.parseInt( item.getquality() ) == 2) holder.quality.setBackgroundColor(Color.parseColor("#f1d300")); //giallo
        if( Integer.parseInt( item.getquality() ) == 3) holder.quality.setBackgroundColor(Color.parseColor("#ff0006")); //rosso

        // Se il mio itemento è stato precedentemente usato visualizziamo il simbolo "check"
        if(item.getUsedFood() == true) {
            // Both branches set the text colors and the icon visibility because rows are recycled.
            // Setting them in only one branch would carry gray text or a visible check icon over
            // to an unused item.
            holder.name.setTextColor(Color.GRAY);
            holder.number.setTextColor(Color.GRAY);
            holder.UsedFoodIcon.setVisibility(View.VISIBLE);

        } else {
            holder.name.setTextColor(Color.BLACK);
            holder.number.setTextColor(Color.parseColor("#00AA00"));
            holder.UsedFoodIcon.setVisibility(View.GONE);

        }
        return convertView;
    }


    /**
     * Holds the row's child views, so findViewById runs once per inflated row rather than on every
     * bind.
     */
    private class ViewHolder {
        public TextView name;
        public TextView number;
        public ImageView quality;
        public View UsedFoodIcon;

    }

}
