/*
 * Reads TagsCampaignView rows created within an inclusive window, newest first, either one page at
 * a time or all at once. The list form loads every match into memory.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.dao;

import ec.tws2.back.lhia.marcimex.models.view.TagsCampaignView;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

public interface TagsCampaignViewDAO extends JpaRepository<TagsCampaignView, Long> {
  Page<TagsCampaignView> findByCreatedAtBetweenOrderByCreatedAtDesc(
    LocalDateTime start, LocalDateTime end, Pageable pageable);

  List<TagsCampaignView> findAllByCreatedAtBetweenOrderByCreatedAtDesc(
    LocalDateTime start, LocalDateTime end);
}
