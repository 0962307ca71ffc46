/*
 * Contact screen with call and message buttons for a technical and a clinical contact group. On
 * creation it fetches the contacts with a GET, and the success listener maps the two JSON arrays
 * through Jackson. Each contact's number is stored as the tag of the matching button. The click
 * handlers llamar and whatsappear read only that tag, so the buttons depend on the response having
 * arrived; without a tag they just show a toast.
 */
package py.com.mambo.icu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import py.com.mambo.icu.system.Ctx;
import py.com.mambo.icu.system.CtxSingleton;
import py.com.mambo.icu.system.CustomObjectListeners;

public class Contacto extends AppCompatActivity {
    Ctx ctx;
    SearchView searchView;
    LinearLayout mainListaLayout;
    Response.Listener<JSONObject> successListener;
    CustomObjectListeners customObjectListeners;
    RelativeLayout overlayLayout;
    /**
     * Parsed from the response's "contactos_tecnicos" array and replaced on each successful
     * response.
     */
    List<py.com.mambo.icu.models.Contacto> contactosTecnicosArray;
    /**
     * Parsed from the "contactos_clinicos" array in the same way.
     */
    List<py.com.mambo.icu.models.Contacto> contactosClinicosArray;
    ImageButton tecnicoLlamadasButton;
    ImageButton tecnicoWhatsappButton;
    ImageButton clinicoLlamadasButton;
    ImageButton clinicoWhatsappButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacto);
        ctx = CtxSingleton.getInstance().ctx;
        ctx.initDrawer(findViewById(android.R.id.content),Contacto.this);
        overlayLayout = findViewById(R.id.overlay);
        mainListaLayout = findViewById(R.id.listaDetalleMainLayout);
        searchView=findViewById(R.id.searchView);
        tecnicoLlamadasButton=findViewById(R.id.tecnicoLlamadaButton);
        tecnicoWhatsappButton=findViewById(R.id.tecnicoWhatsappButton);
        clinicoLlamadasButton=findViewById(R.id.clinicoLlamadaButton);
        clinicoWhatsappButton=findViewById(R.id.clinicoWhatsappButton);

        // The listeners are built first because getContactos passes the current field values to
        // sendDataJson.
        initListeners();
        getContactos();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    void initListeners() {
        successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseJsonObject) {
                overlayLayout.setVisibility(View.GONE);
                try {
                    if (responseJsonObject.getBoolean("success") == false) {
                        ctx.displaySimpleInfoDialog(Contacto.this, responseJsonObject.getString("message"));
                    } else {
                        ObjectMapper mapper=new ObjectMapper();
                        // A missing "data" object or a missing array throws JSONException, which
                        // is caught below, so no button gets a tag.
                        JSONObject dataObject=responseJsonObject.getJSONObject("data");
                        // Each array is turned back into JSON text so that Jackson can map its
                        // elements into the Contacto model.
                        contactosTecnicosArray = mapper.readValue(dataObject.getJSONArray("contactos_tecnicos").toString(), new TypeReference<List<py.com.mambo.icu.models.Contacto>>(){});
                        contactosClinicosArray = mapper.readValue(dataObject.getJSONArray("contactos_clinicos").toString(), new TypeReference<List<py.com.mambo.icu.models.Contacto>>(){});
                        // Each button keeps its number as tag, read back by llamar/whatsappear
                        py.com.mambo.icu.models.Contacto currentContact;
                        // Only the first two entries of each list are read. A type equal to
                        // "LLAMANOS" goes to the call button and every other type to the message
                        // button. When both entries share a type the second overwrites the first:
                        // two "LLAMANOS" entries leave the second number on the call button and no
                        // tag on the message button.
                        if (contactosTecnicosArray.size() > 0 && contactosTecnicosArray.get(0) !=null){
                            currentContact =  contactosTecnicosArray.get(0);
                            if (currentContact.getType().equals("LLAMANOS")){
                                tecnicoLlamadasButton.setTag(currentContact.getNumber());
                            }else{
                             tecnicoWhatsappButton.setTag(currentContact.getNumber());
                            }
                        }
                        if (contactosTecnicosArray.size() > 1 && contactosTecnicosArray.get(1) !=null){
                            currentContact =  contactosTecnicosArray.get(1);
                            if (currentContact.getType().equals("LLAMANOS")){
                                tecnicoLlamadasButton.setTag(currentContact.getNumber());
                            }else{
                                tecnicoWhatsappButton.setTag(currentContact.getNumber());
                            }
                        }
                        // The clinical list is mapped the same way, onto the clinical buttons.
                        if (contactosClinicosArray.size() > 0 && contactosClinicosArray.get(0) !=null){
                            currentContact =  contactosClinicosArray.get(0);
                            if (currentContact.getType().equals("LLAMANOS")){
                                clinicoLlamadasButton.setTag(currentContact.getNumber());
                            }else{
                                clinicoWhatsappButton.setTag(currentContact.getNumber());
                            }
                        }
                        if (contactosClinicosArray.size() > 1 && contactosClinicosArray.get(1) !=null){
                            currentContact =  contactosClinicosArray.get(1);
                            if (currentContact.getType().equals("LLAMANOS")){
                                clinicoLlamadasButton.setTag(currentContact.getNumber());
                            }else{
                                clinicoWhatsappButton.setTag(currentContact.getNumber());
                            }
                        }
                    }

                } catch (JSONException e) {
                    // Either exception is only logged. Both arrays are parsed before any tag is
                    // set, so a failed parse leaves every tag as it was.
                    e.printStackTrace();
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }


            }
        };

        customObjectListeners = new CustomObjectListeners();
        customObjectListeners.setVolleyListener(new CustomObjectListeners.VolleyListener() {
            @Override
            public void onRetryLimitReached() {

                overlayLayout.setVisibility(View.GONE);
                ctx.displaySimpleInfoDialog(Contacto.this, "Sin Internet");
            }
        });

    }
    /**
     * Sends an empty body; the overlay stays up until one of the callbacks hides it.
     */
    void getContactos(){
        JSONObject dataObject = new JSONObject();

        overlayLayout.setVisibility(View.VISIBLE);
        ctx.sendDataJson("api/contactos", dataObject,successListener,customObjectListeners,0,"get");
    }

    /**
     * Click handler from the layout; a null tag means no number arrived for this button.
     * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
     * user.
     */
    public void llamar(View view){
        if (view.getTag()==null){
            Toast.makeText(Contacto.this,"No se encontró un número para llamar",Toast.LENGTH_LONG).show();
        }else{
            Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
            phoneIntent.setData(Uri.parse("tel:" + view.getTag().toString()));
            startActivity(phoneIntent);
        }
    }

    /**
     * Same null-tag check as llamar. Otherwise the number is appended as the phone parameter of
     * the messaging web link and opened with ACTION_VIEW, so the system picks the app that handles
     * it.
     */
    public void whatsappear(View view){
        if (view.getTag()==null){
            Toast.makeText(Contacto.this,"No se encontró un número para enviar el mensaje",Toast.LENGTH_LONG).show();
        }else {
            Intent whatsappIntent=new Intent(Intent.ACTION_VIEW);
            whatsappIntent.setData(Uri.parse("https://api.whatsapp.com/send?phone="+view.getTag().toString()));
            startActivity(whatsappIntent);
        }
    }
}
