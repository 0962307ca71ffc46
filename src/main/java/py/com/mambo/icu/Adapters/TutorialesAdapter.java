/*
 * Lists Tutorial items as rows showing a YouTube thumbnail, "name - description" and the duration.
 * A regex pulls the video id out of the tutorial's YouTube link, and the id is appended to the
 * img.youtube.com path with "/default.jpg". Tapping a row starts VerTutorial with the item's
 * toString output under "tutorial_model".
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import py.com.mambo.icu.R;
import py.com.mambo.icu.VerTutorial;
import py.com.mambo.icu.models.Tutorial;

public class TutorialesAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflter;
    List<Tutorial> tutorialesArray;

    public TutorialesAdapter(Context applicationContext, List<Tutorial> tutorialesArray) {
        this.context = applicationContext;
        this.inflter = (LayoutInflater.from(applicationContext));
        this.tutorialesArray = tutorialesArray;
    }

    @Override
    public int getCount() {
        return this.tutorialesArray.size();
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

        // As in the other simple adapters, each call inflates a new row without reusing the
        // recycled view.
        view = inflter.inflate(R.layout.tutorial_item, null);

        final Tutorial tutorialModel = tutorialesArray.get(i);

        //Elementos visuales
        ImageView thumbnailImageView = view.findViewById(R.id.thumbnailImageView);
        TextView tituloTextView = view.findViewById(R.id.nombreDescripcionTextView);
        TextView duracionTextView = view.findViewById(R.id.duracionTextView);

        //Poblar datos
        String pattern = "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";

        // The pattern is compiled anew for each row.
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(tutorialModel.getYoutubeLink());

        String thumbnailURL = "http://img.youtube.com/vi/";

        // With no match, as for a youtu.be short link, the URL stays at the bare "/vi/" prefix and
        // Picasso is given that. A null link already throws at matcher().
        if(matcher.find()){
            String urlYoutubeID = matcher.group();

            thumbnailURL += urlYoutubeID + "/default.jpg";
        }

        Picasso.get().load(thumbnailURL).into(thumbnailImageView);

        // A null name or description shows as the text "null".
        tituloTextView.setText(tutorialModel.getName() + " - " + tutorialModel.getDescription());

        duracionTextView.setText(tutorialModel.getDuration());


        //Acciones

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent verTutorialIntent = new Intent(context, VerTutorial.class);
                verTutorialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                verTutorialIntent.putExtra("tutorial_model", tutorialModel.toString());
                context.startActivity(verTutorialIntent);
            }
        });

        return view;
    }
}
