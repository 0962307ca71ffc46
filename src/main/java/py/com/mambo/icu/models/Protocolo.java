/*
 * Jackson-mapped drug protocol with drug name, dose, administration, interactions,
 * incompatibility, tag, user type id and creation time under Spanish JSON keys. Keys with no named
 * property are kept in additionalProperties. ProtocolosAdapter shows the drug and groups rows by
 * its first character. It then hands toString's JSON to VerProtocolo through an Intent extra.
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
 * NON_NULL skips null String fields on output, while the two int fields are always written, as 0
 * when unset.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "farmaco",
        "dosis",
        "administracion",
        "interacciones",
        "incompatibilidad",
        "tag",
        "tipo_usuario_id",
        "created_at"
})
public class Protocolo {

    // Primitive int, so a missing "id" key leaves 0.
    @JsonProperty("id")
    private int protocolId;
    // ProtocolosAdapter takes the first character of this value as both the header text and the
    // header id. A null or empty drug throws there.
    @JsonProperty("farmaco")
    private String drug;
    @JsonProperty("dosis")
    private String dose;
    @JsonProperty("administracion")
    private String administration;
    @JsonProperty("interacciones")
    private String interactions;
    @JsonProperty("incompatibilidad")
    private String incompatibility;
    @JsonProperty("tag")
    private String tag;
    // Same as the id: a missing key reads as 0, and that 0 is still serialized.
    @JsonProperty("tipo_usuario_id")
    private int userTypeId;
    // Stored as received, with no parsing in this class.
    @JsonProperty("created_at")
    private String createdAt;
    // @JsonIgnore keeps the map itself from becoming a property. It is reached only through the
    // any-getter and any-setter below.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("id")
    public int getProtocolId() {
        return protocolId;
    }

    @JsonProperty("id")
    public void setProtocolId(int protocolId) {
        this.protocolId = protocolId;
    }

    @JsonProperty("farmaco")
    public String getDrug() {
        return drug;
    }

    @JsonProperty("farmaco")
    public void setDrug(String drug) {
        this.drug = drug;
    }

    @JsonProperty("dosis")
    public String getDose() {
        return dose;
    }

    @JsonProperty("dosis")
    public void setDose(String dose) {
        this.dose = dose;
    }

    @JsonProperty("administracion")
    public String getAdministration() {
        return administration;
    }

    @JsonProperty("administracion")
    public void setAdministration(String administration) {
        this.administration = administration;
    }

    @JsonProperty("interacciones")
    public String getInteractions() {
        return interactions;
    }

    @JsonProperty("interacciones")
    public void setInteractions(String interactions) {
        this.interactions = interactions;
    }

    @JsonProperty("incompatibilidad")
    public String getIncompatibility() {
        return incompatibility;
    }

    @JsonProperty("incompatibilidad")
    public void setIncompatibility(String incompatibility) {
        this.incompatibility = incompatibility;
    }

    @JsonProperty("tag")
    public String getTag() {
        return tag;
    }

    @JsonProperty("tag")
    public void setTag(String tag) {
        this.tag = tag;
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

    // Jackson writes each map entry as a top-level key next to the named properties. An unknown
    // key read in is therefore written back out on serialization.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Called once per unmatched input key. A repeated key keeps only its last value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @Override
    public String toString() {
        // Hand-built JSON used as the Intent extra by ProtocolosAdapter. Keys follow the
        // JsonPropertyOrder sequence, ints are unquoted and strings escaped with JSONObject.quote.
        // A null field becomes the quoted text "null", for example "tag":"null", and additional
        // properties are left out.
        return "{" +
                "\"id\":" + protocolId +
                ",\"farmaco\":" + JSONObject.quote(String.valueOf(drug)) +
                ",\"dosis\":" + JSONObject.quote(String.valueOf(dose)) +
                ",\"administracion\":" + JSONObject.quote(String.valueOf(administration)) +
                ",\"interacciones\":" + JSONObject.quote(String.valueOf(interactions)) +
                ",\"incompatibilidad\":" + JSONObject.quote(String.valueOf(incompatibility)) +
                ",\"tag\":" + JSONObject.quote(String.valueOf(tag)) +
                ",\"tipo_usuario_id\":" + userTypeId +
                ",\"created_at\":" + JSONObject.quote(String.valueOf(createdAt)) +
                '}';
    }
}
