/*
 * Rounds the x value to whole days, adds them to the midnight of the base date, and formats the
 * result in the default locale's short date style; the chart passed in is not kept.
 */
package com.obtatec.dieta_zona;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Etichette dell'asse x di DiarioPeso: x e' il numero di giorni dal 31-12-2015.
 */
public class DayAxisValueFormatter extends ValueFormatter {

    public DayAxisValueFormatter(LineChart chart) {
    }

    @Override
    public String getFormattedValue(float value) {
        Calendar giorno = Calendar.getInstance();
        giorno.clear();
        giorno.set(2015, Calendar.DECEMBER, 31);
        // For example, 1.4 rounds to 1 and gives 1 January 2016, and a negative value counts back
        // into 2015.
        giorno.add(Calendar.DAY_OF_MONTH, Math.round(value));
        return DateFormat.getDateInstance(DateFormat.SHORT).format(giorno.getTime());
    }
}
