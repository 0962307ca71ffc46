/*
 * Each getView call inflates a fresh tutorial_item row, and the cell count comes straight from the
 * JSON array's length. The colour palette is built once in the constructor and indexed by cell
 * position, wrapping around when there are more cells than colours.
 */
package py.com.mambo.icu.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import py.com.mambo.icu.R;

/**
 * Legend grid adapter over a JSON array of category sums; each cell shows the slice colour, the
 * category's "nombre" and its "label".
 */
public class CustomGridAdapter extends BaseAdapter {
    Context context;
    ArrayList <Integer> colors;
    JSONArray arrayJSON;
    LayoutInflater inflter;
    Long sumaTotal;

    public CustomGridAdapter(Context applicationContext, JSONArray arrayJSON, Long sumaTotal) {
        this.context = applicationContext;
        inflter = (LayoutInflater.from(applicationContext));
        this.arrayJSON = arrayJSON;
        this.sumaTotal = sumaTotal;
        initColors();
    }
    /**
     * The order of these appends fixes which colour each index gets, so reordering them recolours
     * every cell.
     */
    void initColors(){
        colors = new ArrayList<>();
        for(int c: ColorTemplate.COLORFUL_COLORS)
            colors.add(c);
        for(int c: ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        for(int c: ColorTemplate.JOYFUL_COLORS)
            colors.add(c);

        for(int c: ColorTemplate.LIBERTY_COLORS)
            colors.add(c);

        for(int c: ColorTemplate.PASTEL_COLORS)
            colors.add(c);
        colors.add(ColorTemplate.getHoloBlue());
    }

    @Override
    public int getCount() {
        // One cell per array element, including elements that lack the keys that getView reads.
        return arrayJSON.length();
    }

    @Override
    public Object getItem(int i) {
        // Code that calls getItem on a cell gets null, and every cell reports id 0.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The recycled view is ignored, and the null parent means the layout root's own size
        // parameters are not applied.
        view = inflter.inflate(R.layout.tutorial_item, null);

        try {
            JSONObject json = arrayJSON.getJSONObject(i);

            ImageView thumbnailImageView = view.findViewById(R.id.thumbnailImageView);
            // Cell i takes the colour of slice i, which the chart also reuses cyclically.
            thumbnailImageView.setBackgroundColor(colors.get(i % colors.size()));
            TextView nombreDescripcionTextView = view.findViewById(R.id.nombreDescripcionTextView);
            // A missing "nombre" or "label" throws, and the row keeps its layout defaults.
            nombreDescripcionTextView.setText(json.getString("nombre"));
            TextView duracionTextView = view.findViewById(R.id.duracionTextView);
            duracionTextView.setText(json.getString("label"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

}
