/*
 * Lombok data holder pairing idPlatform with platform, with builder, getters, setters and both
 * constructors.
 */
package ec.tws2.back.lhia.marcimex.models.data;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ConversationHistory {
  String idPlatform;
  String platform;
}
