/*
 * Jackson-mapped contact entry with id, section, type, number and creation time under Spanish JSON
 * keys. Unknown keys go into additionalProperties through the any-setter and are written back out
 * by the any-getter. Null String fields are skipped when Jackson serializes, and toString builds a
 * JSON-shaped string by hand.
 */
package py.com.mambo.icu.models;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * Of the names listed, only "id" and "created_at" exist in this class. Those two are written first
 * and the remaining properties follow.
 */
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
public class Contacto {

    // A primitive int, so a missing "id" key leaves it at 0 and NON_NULL never omits it.
    @JsonProperty("id")
    private int contactId;
    @JsonProperty("seccion")
    private String section;
    @JsonProperty("tipo")
    private String type;
    @JsonProperty("numero")
    private String number;
    @JsonProperty("created_at")
    private String createdAt;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("id")
    public int getContactId() {
        return contactId;
    }

    @JsonProperty("id")
    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    @JsonProperty("seccion")
    public String getSection() {
        return section;
    }

    @JsonProperty("seccion")
    public void setSection(String section) {
        this.section = section;
    }

    @JsonProperty("tipo")
    public String getType() {
        return type;
    }

    @JsonProperty("tipo")
    public void setType(String type) {
        this.type = type;
    }

    @JsonProperty("numero")
    public String getNumber() {
        return number;
    }

    @JsonProperty("numero")
    public void setNumber(String number) {
        this.number = number;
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

    // Receives each input key with no named property. A repeated key overwrites the earlier value
    // in the HashMap.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // Unlike Noticia and Protocolo, values are concatenated without escaping. A null field prints
    // as "null" inside quotes, and additionalProperties are not included.
    @Override
    public String toString() {
        return "{" +
                "\"id\":" + contactId +
                ",\"seccion\":\"" + section + '\"' +
                ",\"tipo\":\"" + type + '\"' +
                ",\"numero\":\"" + number + '\"' +
                ",\"created_at\":\"" + createdAt + '\"' +
                '}';
    }
}
