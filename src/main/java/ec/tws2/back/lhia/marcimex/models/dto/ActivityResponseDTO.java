/*
 * Lombok supplies getters, setters, a builder and constructors for an activity reply holding a
 * message, a link with display text, an event flag, a title and a list of events.
 */
package ec.tws2.back.lhia.marcimex.models.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ActivityResponseDTO {
    private String message;
    private CtaUrl ctaUrl;
    private Boolean hasEvent;
    private String titleEvent;
    private List<String> events;
    
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class CtaUrl {
        private String displayText;
        private String url;
    }
}
