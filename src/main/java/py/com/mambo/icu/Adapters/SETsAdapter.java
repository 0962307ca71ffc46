/*
 * Renders RegistroProducto entries as rows showing the product form's name, the quantity and the
 * total price. The price is formatted without decimals by the shared Ctx. Row backgrounds
 * alternate between two colors by position. No click handling is attached, and Ctx is read from
 * CtxSingleton when the adapter is built.
 */
package py.com.mambo.icu.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import py.com.mambo.icu.R;
import py.com.mambo.icu.models.RegistroProducto;
import py.com.mambo.icu.system.Ctx;
import py.com.mambo.icu.system.CtxSingleton;

public class SETsAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflter;
    List<RegistroProducto> setsArray;
    Ctx ctx;

    public SETsAdapter(Context applicationContext, List<RegistroProducto> setsArray) {
        this.ctx = CtxSingleton.getInstance().ctx;
        this.context = applicationContext;
        this.inflter = (LayoutInflater.from(applicationContext));
        this.setsArray = setsArray;
    }

    @Override
    public int getCount() {
        return this.setsArray.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A fresh row is inflated on every call and any recycled view is ignored. Background and
        // text therefore never carry over from another position.
        view = inflter.inflate(R.layout.set_item, null);

        RegistroProducto registroProducto = setsArray.get(i);

        //Elementos visuales
        RelativeLayout itemLayout = view.findViewById(R.id.itemLayout);
        TextView setTextView = view.findViewById(R.id.setTextView);
        TextView resumenCantidadTextView = view.findViewById(R.id.resumenCantidadTextView);
        TextView totalTextView = view.findViewById(R.id.totalTextView);
        //Poblar datos
        if (i % 2 == 0) {
            itemLayout.setBackgroundColor(Color.rgb(38, 105, 139));

        } else {
            itemLayout.setBackgroundColor(Color.rgb(0, 86, 131));
        }

        // Without a product form, the name view keeps whatever text the layout gives it.
        if (registroProducto.getProductForm() != null) {
            setTextView.setText(registroProducto.getProductForm().getName());
        }
        // %d accepts only integral values and throws IllegalFormatConversionException for other
        // types. The digits follow the default locale.
        resumenCantidadTextView.setText(String.format("%d", registroProducto.getQuantity()));
        totalTextView.setText(ctx.numberToStringNoDecimal(registroProducto.getTotalPrice()));

        return view;
    }
}
