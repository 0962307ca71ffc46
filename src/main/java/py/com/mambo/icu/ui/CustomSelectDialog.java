/*
 * An activity used as a product picker. It lists, as radio buttons, the products linked through
 * productos_cadenas to the cadena of the sucursal_id returned by ctx.getDependienteMap, limited to
 * those whose nombre, subnombre, descripcion, sintoma or patologia contains the search text. The
 * list is rebuilt on every text change and on submit. Checking a button records its id, nombre and
 * precio; aceptarDialogButton returns them as result extras with RESULT_OK, or shows an info
 * dialog when nothing has been picked.
 */
package py.com.mambo.icu.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;
import java.util.Map;

import py.com.mambo.icu.R;
import py.com.mambo.icu.system.Ctx;
import py.com.mambo.icu.system.CtxSingleton;

public class CustomSelectDialog extends AppCompatActivity {

    SearchView selectSearchView;
    Ctx ctx;
    RadioGroup listaRadioGroup;

    /**
     * An id of "0" means nothing is picked. The picked values are not reset when initLista
     * rebuilds the list, so a product checked before the query changed is still returned even if
     * it is no longer shown.
     */
    String selectedId = "0",
            selectedNombre = "",
            selectedPrecio = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_select_dialog);
        selectSearchView = findViewById(R.id.selectSearchView);
        ctx = CtxSingleton.getInstance().ctx;
        final String tabla = getIntent().getStringExtra("tabla");
        listaRadioGroup = findViewById(R.id.listaRadioGroup);
        selectSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                initLista(tabla);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                initLista(tabla);
                return false;
            }
        });
        initLista(tabla);
    }
    void initLista(String tabla){
        // sqlEscapeString wraps the pattern in single quotes and doubles any quote inside it, so
        // the search text stays a literal. For example, typing ab gives '%ab%', which matches ab
        // anywhere, while a % or _ typed by the user still acts as a LIKE wildcard.
        String query = DatabaseUtils.sqlEscapeString("%"+selectSearchView.getQuery().toString()+"%");
        // sucursal_id is concatenated into the SQL without quotes, so it has to be numeric.
        Map dependienteMap = ctx.getDependienteMap(this,0);
        String sql = "select productos.*, productos_cadenas.precio as precio " +
                "from productos " +
                " join productos_cadenas on productos.id=productos_cadenas.producto_id " +
                "join cadenas on cadenas.id=productos_cadenas.cadena_id " +
                "join sucursales on sucursales.cadena_id=cadenas.id " +
                "where sucursales.id="+dependienteMap.get("sucursal_id")+" " +
                "and (" +
                "productos.nombre like "+query+" " +
                "or productos.subnombre like "+query+" " +
                "or productos.descripcion like "+query+" " +
                "or productos.sintoma like "+query+" " +
                "or productos.patologia like "+query+"" +
                ")";

        // Old buttons are removed first, so each search shows only the current matches.
        listaRadioGroup.removeAllViews();
         RadioGroup.LayoutParams rprms;


        // A single LayoutParams object is shared by every button added below.
        rprms=new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        List<Map> data = ctx.queryList(sql);
        for(final Map itemMap:data){
            RadioButton radioButton = new RadioButton(this);
            radioButton.setLayoutParams(rprms);
            radioButton.setText((CharSequence)itemMap.get("nombre"));
            radioButton.setTextSize(17f);
            radioButton.setPadding(30,30,30,30);
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        // The casts expect queryList to return column values as Strings. Dots are
                        // stripped from the price, so "12.500" becomes "12500", which is still a
                        // String.
                        selectedPrecio = ((String)itemMap.get("precio")).replace(".","");
                        selectedNombre = (String)itemMap.get("nombre");
                        selectedId = (String)itemMap.get("id");
                    }
                }
            });

            listaRadioGroup.addView(radioButton);

        }

    }
    public void aceptarDialogButton(View v){
        // Only a checked product closes the activity with a result; otherwise it stays open behind
        // the info dialog.
        if(!selectedId.equals("0")){
            Intent resultIntent = new Intent();
            resultIntent.putExtra("selectedId", selectedId);
            resultIntent.putExtra("selectedNombre", selectedNombre);
            resultIntent.putExtra("selectedPrecio", selectedPrecio);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }else {
            ctx.displaySimpleInfoDialog(CustomSelectDialog.this,"Favor seleccionar un producto");
        }
    }


}
