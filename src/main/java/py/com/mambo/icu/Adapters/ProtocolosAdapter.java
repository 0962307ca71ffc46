/*
 * Feeds a StickyListHeadersList with Protocolo rows that show the drug name, under headers that
 * show the first character of that name. Rows and headers both reuse convertView, keeping a holder
 * in the view's tag. getHeaderId returns that same character as a number, and the library groups
 * consecutive rows with equal ids under one header. The list therefore needs to be ordered by that
 * character for each letter to appear once. Tapping a row starts VerProtocolo with the item's
 * toString JSON under "protocolo_model".
 */
package py.com.mambo.icu.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import py.com.mambo.icu.R;
import py.com.mambo.icu.VerProtocolo;
import py.com.mambo.icu.models.Protocolo;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ProtocolosAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private Context context;
    private List<Protocolo> protocolosArray;
    private LayoutInflater inflater;

    public ProtocolosAdapter(Context context, List<Protocolo> protocolosArray) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.protocolosArray = protocolosArray;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView;
        final ViewHolder holder;

        // Inflating against the parent with attachToRoot false gives the row the list's layout
        // params, while leaving it to the list to add the view.
        if (convertView == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.protocolo_item, parent, false);
            holder.text = rowView.findViewById(R.id.farmacoTextView);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            // Row views are created only in the branch above, so a recycled row carries a
            // ViewHolder in its tag.
            holder = (ViewHolder) rowView.getTag();
        }


        //Elementos visuales
        final Protocolo protocoloModel = protocolosArray.get(position);
        holder.text.setText(protocoloModel.getDrug());

        //Acciones

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent verProtocoloIntent = new Intent(context, VerProtocolo.class);
                verProtocoloIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                verProtocoloIntent.putExtra("protocolo_model", protocoloModel.toString());
                context.startActivity(verProtocoloIntent);
            }
        });

        return rowView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;

        View rowView;

        if (convertView == null) {
            holder = new HeaderViewHolder();
            rowView = inflater.inflate(R.layout.protocolo_header, parent, false);
            holder.text = rowView.findViewById(R.id.headerTextView);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (HeaderViewHolder) rowView.getTag();
        }

        //Generar el caracter para el header
        Protocolo protocoloModel = protocolosArray.get(position);

        // subSequence(0, 1).charAt(0) is just the first character: "Amiodarona" gives "A". A null
        // or empty drug name throws here.
        char letraChar = protocoloModel.getDrug().subSequence(0, 1).charAt(0);
        String letra = "" + letraChar;

        holder.text.setText(letra);

        return rowView;
    }

    @Override
    public long getHeaderId(int position) {
        // devuelve el caracter como id
        return protocolosArray.get(position).getDrug().subSequence(0, 1).charAt(0);
    }

    class HeaderViewHolder {
        TextView text;
    }

    class ViewHolder {
        TextView text;
    }

    @Override
    public int getCount() {
        return protocolosArray.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike the other adapters, getItem returns the real item and getItemId returns the
        // position itself.
        return protocolosArray.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
}
