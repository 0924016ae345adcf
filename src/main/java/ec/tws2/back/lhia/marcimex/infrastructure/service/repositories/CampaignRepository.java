/*
 * Declares operations over channels (TCanal), campaign tags (TCampaignTag), user tags (TUserTag)
 * and tag reports filtered by LocalDate ranges. Several methods return ResponseEntity<?>, which
 * carries an HTTP status and an untyped body that callers must cast or serialize. The other
 * methods return entities, Optionals or lists directly, so how errors reach the caller depends on
 * the method.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositories;

import ec.tws2.back.lhia.marcimex.models.entity.TCampaignTag;
import ec.tws2.back.lhia.marcimex.models.entity.TCanal;
import ec.tws2.back.lhia.marcimex.models.entity.TUserTag;
import ec.tws2.back.lhia.marcimex.models.request.CampaignTagRequest;
import ec.tws2.back.lhia.marcimex.models.view.TagsCampaignView;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;

public interface CampaignRepository {
    TCanal createCanal(TCanal tCanal);
    ResponseEntity<?> findCanalsActive();
    TCampaignTag createTag(TCampaignTag campaignTag, Integer campaignId);
    /**
     * Both name lookups return Optional, so a missing tag comes back as an empty result, not as
     * null.
     */
    Optional<TCampaignTag> findByNameTag(String name);
    Optional<TCampaignTag> findMostRelevantByName(String name);
    ResponseEntity<?> createCampaign(CampaignTagRequest request);
    TUserTag registerConversationWithTag(Integer conversationId, BigDecimal amount);
    ResponseEntity<?> findCampaignsWithCanal();
    ResponseEntity<?> findTagsCampaign(Pageable pageable, LocalDate from, LocalDate to);
    /**
     * Takes the same from/to LocalDate pair as findTagsCampaign but no Pageable, so the signature
     * applies no page size or offset.
     */
    List<TagsCampaignView> findTagsCampaignCSV(LocalDate from, LocalDate to);
    ResponseEntity<?> changeStatusCampaign(Integer campaignId, Boolean active);
    ResponseEntity<?> getTagReport(LocalDate from, LocalDate to);
}
