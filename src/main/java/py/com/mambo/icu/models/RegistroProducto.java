/*
 * Jackson data model for one product registration record. It maps Spanish snake_case JSON keys
 * onto English-named fields through paired getters and setters, and nests a FormacionProducto
 * object. Any key it does not recognise goes into a side map and is written back out on
 * serialization. Nothing is validated or derived; every setter stores its argument as given.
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
 * Only null references (productForm, registrationDate, createdAt) are dropped from output; the int
 * fields are primitives, so they are always written, as 0 if never set. The order list fixes the
 * key order of serialized output.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "usuario_id",
        "tipo_usuario_id",
        "formacion_producto_id",
        "formacion_producto_model",
        "precio_unitario",
        "mes",
        "anio",
        "fecha_registro",
        "cantidad",
        "precio_total",
        "created_at"
})
public class RegistroProducto {

    // The field and both accessors carry the same key, so Jackson sees a single property; a key
    // missing from incoming JSON leaves the int at 0.
    @JsonProperty("id")
    private int productRegistrationId;
    @JsonProperty("usuario_id")
    private int userId;
    @JsonProperty("tipo_usuario_id")
    private int userTypeId;
    @JsonProperty("formacion_producto_id")
    private int productFormId;
    // Filled independently of productFormId; nothing here keeps the two in agreement.
    @JsonProperty("formacion_producto_model")
    private FormacionProducto productForm;
    @JsonProperty("precio_unitario")
    private int unitPrice;
    @JsonProperty("mes")
    private int month;
    @JsonProperty("anio")
    private int year;
    // Kept as raw text with no parsing or format check.
    @JsonProperty("fecha_registro")
    private String registrationDate;
    @JsonProperty("cantidad")
    private int quantity;
    // Stored as received and never computed from unitPrice and quantity, so unitPrice 1000 and
    // quantity 3 may arrive with any totalPrice.
    @JsonProperty("precio_total")
    private int totalPrice;
    @JsonProperty("created_at")
    private String createdAt;
    // Collects JSON keys with no declared property, so they survive a read-then-write round trip.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("id")
    public int getProductRegistrationId() {
        return productRegistrationId;
    }

    @JsonProperty("id")
    public void setProductRegistrationId(int productRegistrationId) {
        this.productRegistrationId = productRegistrationId;
    }

    @JsonProperty("usuario_id")
    public int getUserId() {
        return userId;
    }

    @JsonProperty("usuario_id")
    public void setUserId(int userId) {
        this.userId = userId;
    }

    @JsonProperty("tipo_usuario_id")
    public int getUserTypeId() {
        return userTypeId;
    }

    @JsonProperty("tipo_usuario_id")
    public void setUserTypeId(int userTypeId) {
        this.userTypeId = userTypeId;
    }

    @JsonProperty("formacion_producto_id")
    public int getProductFormId() {
        return productFormId;
    }

    @JsonProperty("formacion_producto_id")
    public void setProductFormId(int productFormId) {
        this.productFormId = productFormId;
    }

    @JsonProperty("formacion_producto_model")
    public FormacionProducto getProductForm() {
        return productForm;
    }

    @JsonProperty("formacion_producto_model")
    public void setProductForm(FormacionProducto productForm) {
        this.productForm = productForm;
    }

    @JsonProperty("precio_unitario")
    public int getUnitPrice() {
        return unitPrice;
    }

    @JsonProperty("precio_unitario")
    public void setUnitPrice(int unitPrice) {
        this.unitPrice = unitPrice;
    }

    @JsonProperty("mes")
    public int getMonth() {
        return month;
    }

    @JsonProperty("mes")
    public void setMonth(int month) {
        this.month = month;
    }

    @JsonProperty("anio")
    public int getYear() {
        return year;
    }

    @JsonProperty("anio")
    public void setYear(int year) {
        this.year = year;
    }

    @JsonProperty("fecha_registro")
    public String getRegistrationDate() {
        return registrationDate;
    }

    @JsonProperty("fecha_registro")
    public void setRegistrationDate(String registrationDate) {
        this.registrationDate = registrationDate;
    }

    @JsonProperty("cantidad")
    public int getQuantity() {
        return quantity;
    }

    @JsonProperty("cantidad")
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @JsonProperty("precio_total")
    public int getTotalPrice() {
        return totalPrice;
    }

    @JsonProperty("precio_total")
    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    @JsonProperty("created_at")
    public String getCreatedAt() {
        return createdAt;
    }

    @JsonProperty("created_at")
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    // Returns the live map rather than a copy, so a caller's changes show up in later
    // serialization as top-level keys.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Called by Jackson once per unrecognised key; a repeated key overwrites the earlier value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @Override
    public String toString() {
        // Built by plain concatenation with no escaping, and without additionalProperties.
        // formacion_producto_id and precio_unitario are wrapped in quotes, so productFormId 7
        // shows as "7". The nested model appears through its own toString, or as null. A null
        // registrationDate shows as "null" in quotes.
        return  "{\"id\":" + productRegistrationId + "," +
                "\"usuario_id\":" + userId + "," +
                "\"tipo_usuario_id\":" + userTypeId + "," +
                "\"formacion_producto_id\":\"" + productFormId + "\"," +
                "\"formacion_producto_model\":" + productForm + "," +
                "\"precio_unitario\":\"" + unitPrice + "\"," +
                "\"mes\":" + month + "," +
                "\"anio\":" + year + "," +
                "\"fecha_registro\":\"" + registrationDate + "\"," +
                "\"cantidad\":" + quantity + "," +
                "\"precio_total\":" + totalPrice + "," +
                "\"created_at\":\"" + createdAt + "\"" +
                '}';
    }
}
