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
 * The logged-in user, stored by UserData as JSON in the preference "usuario_json". Keys with no
 * field here (email, alias, celular, accessToken and so on) are kept in additionalProperties and
 * written back by the any-getter, so they survive the round trip; Ctx.sendDataJson reads
 * accessToken from that stored JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "nombre",
        "apellido"
})
public class User {

    // An absent id leaves this at 0.
    @JsonProperty("id")
    private int userId;
    @JsonProperty("nombre")
    private String firstname;
    @JsonProperty("apellido")
    private String lastname;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("id")
    public int getUserId() {
        return userId;
    }

    @JsonProperty("id")
    public void setUserId(int userId) {
        this.userId = userId;
    }

    @JsonProperty("nombre")
    public String getFirstname() {
        return firstname;
    }

    @JsonProperty("nombre")
    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    @JsonProperty("apellido")
    public String getLastname() {
        return lastname;
    }

    @JsonProperty("apellido")
    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
