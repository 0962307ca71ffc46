/*
 * A list adapter over JSON objects, with a text filter on each object's "nombre". It keeps two
 * lists: originalData, the full list given at construction, and filteredData, what the list shows.
 * Both start as the same list object. Each filter run builds a new list of matches from
 * originalData in the background and swaps it into filteredData on the UI thread. A row shows
 * "nombre" plus the category name from "categoria_model" when that key is present, and falls back
 * to a plain layout when it is absent.
 */
package py.com.mambo.icu.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import py.com.mambo.icu.R;

public class SearchableAdapter extends BaseAdapter implements Filterable {
    private LayoutInflater mInflater;
    /**
     * The caller's list is kept by reference, so changes the caller makes to it show up here until
     * the first filter run replaces filteredData.
     */
    private List<JSONObject> originalData = null;
    private List<JSONObject> filteredData = null;
    private ItemFilter mFilter = new ItemFilter();

    public SearchableAdapter(Context context, List<JSONObject> data) {
        this.filteredData = data;
        this.originalData = data;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return filteredData.size();
    }

    public Object getItem(int position) {
        return filteredData.get(position);
    }

    public long getItemId(int position) {
        // Ids are positions in the current filtered list, so they change whenever the filter
        // changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        // A recycled list_item view carries its ViewHolder as its tag; a plain row has none and is
        // not reused.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.list_item, null);
            holder = new ViewHolder();
            holder.text = convertView.findViewById(R.id.list_view);
            holder.categoria = convertView.findViewById(R.id.listItemCategoriaTextView);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            final JSONObject json_item = filteredData.get(position);
            // Throws when "categoria_model" is missing, and then the catch below replaces the view
            // and holder chosen above, even a recycled one.
            final JSONObject json_categoria_model = json_item.getJSONObject("categoria_model");

            holder.text.setText(json_item.getString("nombre"));

            holder.categoria.setVisibility(View.VISIBLE);
            holder.categoria.setText(json_categoria_model.getString("nombre"));

        }catch (JSONException jet){
            // Items without a category use the plain layout
            convertView = mInflater.inflate(R.layout.supermercado_list_item, null);
            holder = new ViewHolder();
            holder.text = convertView.findViewById(R.id.list_view);
            // If "nombre" is missing as well, the plain row keeps its layout's default text.
            try {
                final JSONObject json_item = filteredData.get(position);
                holder.text.setText(json_item.getString("nombre"));
            }catch (JSONException je){
                Log.e("SEARCHABLE","NO ES NINGUNO DE LOS DOS WTF?!");
            }

        }

        return convertView;
    }

    static class ViewHolder {
        TextView categoria;
        TextView text;
    }

    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        protected FilterResults performFiltering(CharSequence constraint) {
            // Both sides are lowercased, so "ibu" matches "Ibuprofeno"; an empty constraint keeps
            // every object that has a "nombre".
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            // Filtering always starts from originalData, so narrowing and then widening the text
            // brings items back.
            final List<JSONObject> list = originalData;

            int count = list.size();
            final ArrayList<JSONObject> nlist = new ArrayList<JSONObject>(count);
            String filterableString = "";
            for (int i = 0; i < count; i++) {
                try {
                    JSONObject filterableStringObject = list.get(i);
                    filterableString = filterableStringObject.getString("nombre");
                    if (filterableString.toLowerCase().contains(filterString)) {
                        nlist.add(filterableStringObject);
                    }
                }catch (JSONException je){
                    je.printStackTrace();
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only filteredData is replaced; originalData keeps the full set for the next filter
            // run.
            filteredData = (ArrayList<JSONObject>) results.values;
            notifyDataSetChanged();
        }
    }
}
