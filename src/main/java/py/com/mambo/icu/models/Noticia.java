/*
 * Jackson-mapped news item holding id, title, image path, HTML content, PDF link, user type id and
 * creation timestamp under Spanish JSON keys. Keys with no named property are collected in
 * additionalProperties and written back out. NoticiasAdapter reads the title, image path, content
 * and creation time for its rows. It passes toString's JSON to VerNoticia through an Intent extra.
 * Null fields are omitted when Jackson serializes, but toString writes them as text.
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

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "titulo",
        "imagen_url",
        "contenido",
        "link_pdf",
        "tipo_usuario_id",
        "created_at"
})
public class Noticia {

    // Primitive ints default to 0 when their key is absent from the input.
    @JsonProperty("id")
    private int newsId;
    @JsonProperty("titulo")
    private String title;
    // NoticiasAdapter appends this to ctx.serverUrl, so it holds only the part after the server
    // URL.
    @JsonProperty("imagen_url")
    private String imageUrl;
    // May hold HTML. NoticiasAdapter strips the tags with Jsoup for the row preview.
    @JsonProperty("contenido")
    private String content;
    @JsonProperty("link_pdf")
    private String pdfLink;
    @JsonProperty("tipo_usuario_id")
    private int userTypeId;
    // Kept as text. NoticiasAdapter parses it with ctx.jodaDateTimeFormatter, so it must follow
    // that formatter's pattern.
    @JsonProperty("created_at")
    private String createdAt;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    // Getter and setter names differ, but both carry @JsonProperty("id"), so Jackson binds them to
    // the same property.
    @JsonProperty("id")
    public int getNoticiaId() {
        return newsId;
    }

    @JsonProperty("id")
    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    @JsonProperty("titulo")
    public String getTitle() {
        return title;
    }

    @JsonProperty("titulo")
    public void setTitle(String title) {
        this.title = title;
    }

    @JsonProperty("imagen_url")
    public String getImageUrl() {
        return imageUrl;
    }

    @JsonProperty("imagen_url")
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @JsonProperty("contenido")
    public String getContent() {
        return content;
    }

    @JsonProperty("contenido")
    public void setContent(String content) {
        this.content = content;
    }

    @JsonProperty("link_pdf")
    public String getPdfLink() {
        return pdfLink;
    }

    @JsonProperty("link_pdf")
    public void setPdfLink(String pdfLink) {
        this.pdfLink = pdfLink;
    }

    @JsonProperty("tipo_usuario_id")
    public int getUserTypeId() {
        return userTypeId;
    }

    @JsonProperty("tipo_usuario_id")
    public void setUserTypeId(int userTypeId) {
        this.userTypeId = userTypeId;
    }

    @JsonProperty("created_at")
    public String getCreatedAt() {
        return createdAt;
    }

    @JsonProperty("created_at")
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Any input key not matched above lands here and is written back out by
    // getAdditionalProperties. Repeated keys overwrite earlier values.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @Override
    public String toString() {
        // Hand-built JSON used as the Intent extra by NoticiasAdapter. Ints are unquoted, strings
        // escaped with JSONObject.quote, the content's HTML too. Null fields become the quoted
        // text "null", and additional properties are left out.
        return "{" +
                "\"id\":" + newsId +
                ",\"titulo\":" + JSONObject.quote(String.valueOf(title)) +
                ",\"imagen_url\":" + JSONObject.quote(String.valueOf(imageUrl)) +
                ",\"contenido\":" + JSONObject.quote(String.valueOf(content)) +
                ",\"link_pdf\":" + JSONObject.quote(String.valueOf(pdfLink)) +
                ",\"tipo_usuario_id\":" + userTypeId +
                ",\"created_at\":" + JSONObject.quote(String.valueOf(createdAt)) +
                '}';
    }
}
