/*
 * Holds one file's content both as a string and as raw bytes, with Lombok-generated accessors and
 * constructors.
 */
package ec.tws2.back.lhia.marcimex.models.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class WhatsappDTO {

    private String fileContent;
    private byte[] fileContentBytes;

}
