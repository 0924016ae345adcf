/*
 * Jackson maps a bank-transfer JSON object with snake_case keys onto string fields, and Lombok
 * supplies the accessors.
 */
package ec.tws2.back.lhia.marcimex.models.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * Unrecognised JSON keys are skipped instead of failing the read, and null fields are left out
 * when the object is written.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BankTransferDto {
    /**
     * Jackson reads and writes the JSON key, not the Java field name, so renaming this field does
     * not change the wire format.
     */
    @JsonProperty("convenio_documento")
    private String collectionDocument;

    @JsonProperty("comprobante_documento")
    private String voucherDocument;

    @JsonProperty("voucher")
    private String voucher;

    @JsonProperty("voucher_type")
    private String voucherType;

    @JsonProperty("nombre")
    private String nombre;

    @JsonProperty("banco_origen")
    private String bancoOrigen;

    @JsonProperty("banco_origen_value")
    private String bancoOrigenValue;

    @JsonProperty("banco_destino")
    private String bancoDestino;

    @JsonProperty("banco_destino_value")
    private String bancoDestinoValue;

    @JsonProperty("estado_documento")
    private String estadoDocumento;

    @JsonProperty("comprobante")
    private String comprobante;

    /**
     * Amount, cost and date stay raw strings, so no numeric or date parsing or checking happens in
     * this class.
     */
    @JsonProperty("monto")
    private String monto;

    @JsonProperty("costo_transaccion")
    private String costoTransaccion;

    @JsonProperty("numero_cuenta")
    private String numeroCuenta;

    @JsonProperty("fecha")
    private String fecha;
}
