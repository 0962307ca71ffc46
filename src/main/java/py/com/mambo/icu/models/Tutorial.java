/*
 * Maps one tutorial JSON object to a bean through Jackson and writes it back out two ways. Jackson
 * fills the five named fields by their Spanish keys; any other key goes through the any-setter
 * into additionalProperties and is written again by the any-getter, while NON_NULL leaves null
 * strings out of Jackson's output (the int id is always written). toString is a separate,
 * hand-built path that writes only the five known keys.
 */
package py.com.mambo.icu.models;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A tutorial video. The duration is text as the server sends it, shown as is.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "nombre",
        "descripcion",
        "link_youtube",
        "duracion"
})
public class Tutorial {

    // An absent id leaves this at 0.
    @JsonProperty("id")
    private int tutorialId;
    // Null when the server omits "nombre"; the bean keeps whatever Jackson or the setter last put
    // here, with no trimming or checks.
    @JsonProperty("nombre")
    private String name;
    @JsonProperty("descripcion")
    private String description;
    // Stored exactly as received; nothing here parses or validates the link.
    @JsonProperty("link_youtube")
    private String youtubeLink;
    @JsonProperty("duracion")
    private String duration;
    // Holds every key outside the five above. The any-getter returns this same map, so a caller
    // that changes it changes the bean.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("id")
    public int getTutorialId() {
        return tutorialId;
    }

    @JsonProperty("id")
    public void setTutorialId(int tutorialId) {
        this.tutorialId = tutorialId;
    }

    @JsonProperty("nombre")
    public String getName() {
        return name;
    }

    @JsonProperty("nombre")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("descripcion")
    public String getDescription() {
        return description;
    }

    @JsonProperty("descripcion")
    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("link_youtube")
    public String getYoutubeLink() {
        return youtubeLink;
    }

    @JsonProperty("link_youtube")
    public void setYoutubeLink(String youtubeLink) {
        this.youtubeLink = youtubeLink;
    }

    @JsonProperty("duracion")
    public String getDuration() {
        return duration;
    }

    @JsonProperty("duracion")
    public void setDuration(String duration) {
        this.duration = duration;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // A repeated key replaces the earlier value, so only the last one seen is kept.
        this.additionalProperties.put(name, value);
    }

    @Override
    public String toString() {
        // Hand-built JSON used as the "tutorial_model" extra that VerTutorial reads back. Strings
        // are escaped with JSONObject.quote (a null field becomes ""), and additional properties
        // are left out.
        return "{" +
                "\"id\":" + tutorialId +
                ",\"nombre\":" + JSONObject.quote(name) +
                ",\"descripcion\":" + JSONObject.quote(description) +
                ",\"link_youtube\":" + JSONObject.quote(youtubeLink) +
                ",\"duracion\":" + JSONObject.quote(duration) +
                '}';
    }
}
