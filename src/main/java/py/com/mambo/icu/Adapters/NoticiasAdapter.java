/*
 * Binds a list of Noticia items to rows of a list view. Each row shows a thumbnail, the title, the
 * creation date and the content as plain text. Picasso loads the thumbnail from the shared server
 * URL followed by the item's image path. The date is parsed with one Joda formatter from the
 * shared Ctx and printed with another, and Jsoup strips the HTML from the content. Tapping a row
 * starts VerNoticia with the item's toString JSON under "noticia_model". The constructor reads Ctx
 * from CtxSingleton, so the singleton must hold it before the adapter is built.
 */
package py.com.mambo.icu.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.joda.time.DateTime;
import org.jsoup.Jsoup;

import py.com.mambo.icu.R;
import py.com.mambo.icu.VerNoticia;
import py.com.mambo.icu.models.Noticia;
import py.com.mambo.icu.system.Ctx;
import py.com.mambo.icu.system.CtxSingleton;

public class NoticiasAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflter;
    List<Noticia> noticiasArray;
    Ctx ctx;

    public NoticiasAdapter(Context applicationContext, List<Noticia> noticiasArray) {
        // The Ctx reference is stored once here, so getView uses this same object for every row.
        this.ctx = CtxSingleton.getInstance().ctx;
        this.context = applicationContext;
        this.inflter = (LayoutInflater.from(applicationContext));
        this.noticiasArray = noticiasArray;
    }

    @Override
    public int getCount() {
        // The caller's list is kept by reference, so the count follows later changes to that list.
        return this.noticiasArray.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position. getView reads items straight from the list by index
        // instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        // A new row is inflated on each call and the recycled view passed in is ignored. With a
        // null parent, the layout's root layout parameters are not resolved against the list.
        view = inflter.inflate(R.layout.noticia_item, null);

        final Noticia noticiaModel = noticiasArray.get(i);

        //Elementos visuales
        ImageView thumbnailImageView = view.findViewById(R.id.thumbnailImageView);
        TextView tituloTextView = view.findViewById(R.id.tituloTextView);
        TextView fechaTextView = view.findViewById(R.id.fechaTextView);
        TextView contenidoTextView = view.findViewById(R.id.contenidoTextView);

        //Poblar datos
        Picasso.get().load(ctx.serverUrl + noticiaModel.getImageUrl()).into(thumbnailImageView);

        tituloTextView.setText(noticiaModel.getTitle());

        // createdAt must match the pattern of jodaDateTimeFormatter. A null or mismatched string
        // makes parseDateTime throw.
        DateTime dateTime = ctx.jodaDateTimeFormatter.parseDateTime(noticiaModel.getCreatedAt());
        fechaTextView.setText(ctx.jodaNewsFormatter.print(dateTime));

        // text() keeps only the text nodes, so "<p>Hola <b>mundo</b></p>" shows as "Hola mundo".
        String contenidoTextViewContenido = Jsoup.parse(noticiaModel.getContent()).text();
        contenidoTextView.setText(contenidoTextViewContenido);

        //Acciones

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent verNoticiaIntent = new Intent(context, VerNoticia.class);
                // NEW_TASK lets startActivity work from a non-Activity context, such as an
                // application context.
                verNoticiaIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                verNoticiaIntent.putExtra("noticia_model", noticiaModel.toString());
                context.startActivity(verNoticiaIntent);
            }
        });

        return view;
    }
}
