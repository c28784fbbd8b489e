/*
 * Binds Alimenti objects to editable rows built from rowcustom2, recycling rows through a
 * ViewHolder tag. Each bind fills in the name, a macro line made from localized protein/carb/fat
 * symbols, the weight text and the kcal-percentage text. It then tags the delete button and the
 * five adjust buttons with the row's position. No click listeners are attached in this class. The
 * position tag is what ties a button back to its item, which can be read with getTag and passed to
 * getItem.
 */
package com.obtatec.dieta_zona.CustomAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obtatec.dieta_zona.Alimenti;
import com.obtatec.dieta_zona.R;

import java.util.List;

public class CustomAdapter2 extends ArrayAdapter<Alimenti> {

    protected static final String LOG_TAG = "CustomAdapter2";

    private Context context;
    private int layoutResourceId;
    /**
     * Same list reference that was handed to the superclass constructor.
     */
    private List<Alimenti> items;

    public CustomAdapter2(Context context, int layoutResourceId,List<Alimenti> items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewOptimize( position,convertView,parent);
    }

    public View getViewOptimize(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // LayoutInflater.from(context) gets the same inflater service that the other adapters
            // look up through getSystemService.
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.rowcustom2, null);

            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.textViewName);
            holder.number = (TextView) convertView.findViewById(R.id.textViewNumber);
            holder.RemoveFood = (ImageButton)convertView.findViewById(R.id.DeleteFood);
            holder.inc1 = (ImageButton)convertView.findViewById(R.id.inc1);
            holder.inc10 = (ImageButton)convertView.findViewById(R.id.inc10);
            holder.dec1 = (ImageButton)convertView.findViewById(R.id.dec1);
            holder.dec10 = (ImageButton)convertView.findViewById(R.id.dec10);
            holder.incxx = (ImageButton)convertView.findViewById(R.id.incxx);
            holder.grammi = (TextView) convertView.findViewById(R.id.peso);
            holder.perckcal = (TextView) convertView.findViewById(R.id.textViewKcalPerc);

            // Caching the holder here is what lets the else branch skip all ten findViewById
            // lookups for a recycled row.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Screen - alla posizione "position" della mia lista leggimi l' oggetto della classe "Alimenti", il mio obiettivo è visualizzarlo.
        Alimenti item = getItem(position);

        // Testo nome item
        holder.name.setText(item.getNome());

        // Testo item - attualmente è composto da 3 dati: proteine, carboidrati e grassi.
        holder.number.setText(context.getString(R.string.ProteineSymb) + item.getproteine() + "  "+ context.getString(R.string.CarboidratiSymbol) + item.getcarboidrati() + "  "+context.getString(R.string.GrassiSymbol) + item.getgrassi());
        holder.grammi.setText(item.getpeso());
        holder.perckcal.setText(item.getPerckcal());


        // The tags are reset on every bind, not only at inflation, because a recycled row changes
        // position. For example, a row first shown at position 0 and later reused for position 7
        // must have its buttons retagged from 0 to 7. Otherwise a press would act on the old item.
        holder.RemoveFood.setTag(position);
        holder.inc1.setTag(position);
        holder.inc10.setTag(position);
        holder.dec1.setTag(position);
        holder.dec10.setTag(position);
        holder.incxx.setTag(position);

        return convertView;
    }

    /**
     * Child views of one row, looked up once when the row is inflated.
     */
    private class ViewHolder {
        public TextView name;
        public TextView number;
        public TextView perckcal;

        public TextView grammi;

        public ImageButton RemoveFood;
        public ImageButton inc1;
        public ImageButton inc10;
        public ImageButton dec1;
        public ImageButton dec10;
        public ImageButton incxx;
        public Alimenti alimento;
    }
}
