/*
 * Reads the ConversationLastPurchaseView view for conversations in a time window.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.dao;

import ec.tws2.back.lhia.marcimex.models.view.ConversationLastPurchaseView;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ConversationLastPurchaseViewDAO extends JpaRepository<ConversationLastPurchaseView, Long> {

    /**
     * The window is half-open: start at midnight of day D and end at midnight of D+1 covers
     * exactly day D, so consecutive windows never overlap.
     */
    @Query("""
        SELECT v
        FROM ConversationLastPurchaseView v
        WHERE v.conversationDate >= :start
          AND v.conversationDate <  :end
    """)
    List<ConversationLastPurchaseView> findByConversationDateRange(
            @Param("start") LocalDateTime start,
            @Param("end") LocalDateTime end
    );


}
