/*
 * Looks up campaign tags by name and reports how often each tag was applied. A lookup can require
 * an exact active name, match active tags whose name contains the text, or pick the active tag
 * whose name appears inside a longer input. The channel listing joins each tag to its channel, so
 * tags without a channel are left out. The report counts t_user_tag rows per tag between two
 * dates, inclusive by calendar day, most used first.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.dao;

import ec.tws2.back.lhia.marcimex.models.dto.CampaignWithCanalDTO;
import ec.tws2.back.lhia.marcimex.models.entity.TCampaignTag;
import ec.tws2.back.lhia.marcimex.models.projection.TagReportProjection;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface CampaignTagDAO extends JpaRepository<TCampaignTag, Integer> {
    // Validate if exist Campaign
    boolean existsByName(String name);
    // Find by name and active status
    Optional<TCampaignTag> findByNameAndActiveTrue(String name);
    // Find active campaign whose name contains the given text
    @Query("SELECT t FROM TCampaignTag t WHERE t.active = true AND LOWER(t.name) LIKE LOWER(CONCAT('%', :name, '%')) ORDER BY t.id LIMIT 1")
    Optional<TCampaignTag> findByNameContainingAndActiveTrue(@Param("name") String name);

    /**
     * Matching runs the opposite way from the contains lookup, ignoring case. For input "promo
     * navidad hoy", the tags "promo" and "promo navidad" both match, and the longer name wins.
     */
    @Query(value = """
        SELECT *
        FROM lhia_marcimex.t_campaign_tags tct
        WHERE tct.active = true
          AND LOWER(:input) LIKE CONCAT('%', LOWER(tct.name), '%')
        ORDER BY LENGTH(tct.name) DESC
        LIMIT 1
        """, nativeQuery = true)
    Optional<TCampaignTag> findMostRelevantByName(@Param("input") String input);

    // Search for cumpaigns and canal
    @Query("""
    SELECT new ec.tws2.back.lhia.marcimex.models.dto.CampaignWithCanalDTO(
        ct.id, ct.name, ct.description, ca.name, ct.active
    )
    FROM TCampaignTag ct
    JOIN ct.canal ca
    ORDER BY ct.id DESC
""")
    List<CampaignWithCanalDTO> findCampaignsWithCanal();

    // Search for report campaign tags
    @Query(value = """
    SELECT ct.name AS name, COUNT(*) AS total
    FROM lhia_marcimex.t_user_tag ut
    JOIN lhia_marcimex.t_campaign_tags ct ON ct.id = ut.tag_id
    WHERE DATE(ut.created_at) BETWEEN :startDate AND :endDate
    GROUP BY ct.id, ct.name
    ORDER BY total DESC
    """, nativeQuery = true)
    List<TagReportProjection> getTagReport(@Param("startDate") LocalDate startDate,
                                           @Param("endDate") LocalDate endDate);

}
