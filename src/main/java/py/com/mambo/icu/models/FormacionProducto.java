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
 * A product formation (continuing-education set) with its contribution price in guaraníes.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "nombre",
        "precio"
})
public class FormacionProducto {

    // An absent id or precio leaves it at 0.
    @JsonProperty("id")
    private int productFormId;
    @JsonProperty("nombre")
    private String name;
    @JsonProperty("precio")
    private int price;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("id")
    public int getProductFormId() {
        return productFormId;
    }

    @JsonProperty("id")
    public void setProductFormId(int productFormId) {
        this.productFormId = productFormId;
    }

    @JsonProperty("nombre")
    public String getName() {
        return name;
    }

    @JsonProperty("nombre")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("precio")
    public int getPrice() {
        return price;
    }

    @JsonProperty("precio")
    public void setPrice(int price) {
        this.price = price;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @Override
    public String toString() {
        // Hand-built JSON: the "set_model" extra of SeleccionarSET, SeleccionarCantidad and
        // ConfirmarCarga, and the nested "formacion_producto_model" of RegistroProducto.toString().
        // The name is escaped with JSONObject.quote (null becomes ""); additional properties are
        // left out.
        return "{" +
                "\"id\":" + productFormId +
                ",\"nombre\":" + JSONObject.quote(name) +
                ",\"precio\":" + price +
                '}';
    }
}
