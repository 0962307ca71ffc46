/*
 * Plays one tutorial video from the "tutorial_model" JSON extra. onCreate parses the Tutorial,
 * pulls the YouTube video id out of its link with a regex, shows the name and description, and
 * then registers a player listener. The player view is added as a lifecycle observer, and the
 * listener loads videoId once the player reports that it is ready. A parse failure is logged and
 * shown in an info dialog.
 */
package py.com.mambo.icu;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import py.com.mambo.icu.models.Tutorial;
import py.com.mambo.icu.system.Ctx;
import py.com.mambo.icu.system.CtxSingleton;

public class VerTutorial extends AppCompatActivity {
    Ctx ctx;
    Tutorial tutorialModel;
    YouTubePlayerView youTubePlayerView;
    String videoId;
    private static final String API_KEY = "YOUR_API_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ver_tutorial);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ctx = CtxSingleton.getInstance().ctx;
        youTubePlayerView = findViewById(R.id.playerView);
        // Registering the view as an observer lets the player library react to this activity's
        // lifecycle events.
        getLifecycle().addObserver(youTubePlayerView);

        try {
            ObjectMapper mapper = new ObjectMapper();
            tutorialModel = mapper.readValue(
                    getIntent().getStringExtra("tutorial_model"),
                    Tutorial.class
            );
            String ytLink = tutorialModel.getYoutubeLink();
            // Extracts the video id from watch?v=, /videos/ or embed/ links
            Pattern compiledPattern = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*");
            Matcher matcher = compiledPattern.matcher(ytLink);
            if (matcher.find()) {
                // If nothing matches, videoId stays null and is still what loadVideo later
                // receives.
                videoId = matcher.group();
            }
            TextView tutorialTextView = findViewById(R.id.tutorialTextView);
            tutorialTextView.setText(tutorialModel.getName() + " - " + tutorialModel.getDescription());
            // The listener is added only after videoId is set, because onReady reads that field.
            addListenerYoutubePlayer();
        } catch (JsonProcessingException e) {
            Log.e("error video", e.getMessage());
            Log.e("error video trace", Log.getStackTraceString(e));
            ctx.displaySimpleInfoDialog(VerTutorial.this, "No se pudo obtener la información");
        }
    }

    private void addListenerYoutubePlayer() {
        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(YouTubePlayer youTubePlayer) {
                // Starts playback from second 0 as soon as the player is ready.
                youTubePlayer.loadVideo(videoId, 0f);
            }

            @Override
            public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {
                super.onStateChange(youTubePlayer, state);
            }
        });
    }

    /**
     * Closes this screen and returns to the previous activity.
     */
    public void goBack(View view) {
        finish();
    }
}
