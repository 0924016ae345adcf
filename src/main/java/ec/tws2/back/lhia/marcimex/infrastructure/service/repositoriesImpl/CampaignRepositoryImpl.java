package ec.tws2.back.lhia.marcimex.infrastructure.service.repositoriesImpl;

import ec.tws2.back.lhia.marcimex.common.transactions.TransactionCustom;
import ec.tws2.back.lhia.marcimex.infrastructure.dao.CampaignTagDAO;
import ec.tws2.back.lhia.marcimex.infrastructure.dao.CanalDAO;
import ec.tws2.back.lhia.marcimex.infrastructure.dao.TagsCampaignViewDAO;
import ec.tws2.back.lhia.marcimex.infrastructure.dao.UserTagDAO;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.CampaignRepository;
import ec.tws2.back.lhia.marcimex.models.dto.CampaignWithCanalDTO;
import ec.tws2.back.lhia.marcimex.models.entity.TCampaignTag;
import ec.tws2.back.lhia.marcimex.models.entity.TCanal;
import ec.tws2.back.lhia.marcimex.models.entity.TUserTag;
import ec.tws2.back.lhia.marcimex.models.projection.TagReportProjection;
import ec.tws2.back.lhia.marcimex.models.request.CampaignTagRequest;
import ec.tws2.back.lhia.marcimex.models.view.TagsCampaignView;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

/**
 * Implementación de la lógica de negocio para campañas, etiquetas y canales de comunicación.
 * <p>
 * Esta clase actúa como una fachada sobre los DAOs de tipo Campaign, gestionando
 * las transacciones de creación, actualización, consultas masivas y generación de reportes (CSV/Paginación).
 * </p>
 *
 * @see CampaignRepository
 */
@Service
@AllArgsConstructor
public class CampaignRepositoryImpl implements CampaignRepository {

    /** DAO para operaciones CRUD sobre la entidad Canal. */
    private final CanalDAO canalDAO;

    /** DAO para operaciones CRUD sobre la entidad TagCampaign (Etiquetas). */
    private final CampaignTagDAO tagDAO;

    /** DAO para las relaciones entre usuarios y etiquetas. */
    private final UserTagDAO userTagDAO;

    /** DAO para consultas complejas y agregadas de campañas. */
    private final TagsCampaignViewDAO campaignDAO;

    /**
     * {@inheritDoc}
     */
    @Override
    public TCanal createCanal(TCanal canal) {
        // Returns the instance the DAO gives back from save; use that one, since it carries any
        // generated id.
        return canalDAO.save(canal);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TCampaignTag createTag(TCampaignTag tag, Integer canalId) {
        // orElseThrow without arguments throws NoSuchElementException for an unknown canalId,
        // instead of returning an error response as createCampaign does.
        TCanal canal = canalDAO.findById(canalId).orElseThrow();
        tag.setCanal(canal);
        return tagDAO.save(tag);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TUserTag registerConversationWithTag(Integer tagId, BigDecimal idConversacion) {
        // An unknown tagId throws NoSuchElementException here; the conversation id is stored as
        // given, without any lookup.
        TCampaignTag tag = tagDAO.findById(tagId).orElseThrow();
        TUserTag userTag = new TUserTag();
        userTag.setTag(tag);
        userTag.setIdConversacion(idConversacion);
        return userTagDAO.save(userTag);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<TCampaignTag> findMostRelevantByName(String name) {
        // Which tag counts as most relevant is decided by the DAO query; this method only
        // delegates.
        return tagDAO.findMostRelevantByName(name);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<TCampaignTag> findByNameTag(String name) {
        // Only active tags match, so a deactivated tag with this name yields an empty Optional.
        return tagDAO.findByNameAndActiveTrue(name);
    }

    /**
     * {@inheritDoc}
     * Nota: Retorna una encapsulación {@link TransactionCustom} lista para ser enviada al Frontend.
     */
    @Override
    public ResponseEntity<?> findCanalsActive() {
        // Only channels flagged active are listed, wrapped in the standard response envelope.
        return TransactionCustom.ok(canalDAO.findByActiveTrue());
    }

    /**
     * {@inheritDoc}
     * Realiza una inserción o actualización validando la unicidad del nombre del tag.
     */
    @Override
    public ResponseEntity<?> createCampaign(CampaignTagRequest request) {
        Optional<TCanal> optionalCanal = canalDAO.findById(request.getIdCanal());
        if (optionalCanal.isEmpty())
            return TransactionCustom.error("El canal no fue encontrado.");
        // A null request id becomes 0 so findById always gets a non-null argument. The request is
        // then treated as a create, unless a tag with id 0 exists.
        Optional<TCampaignTag> dataFind = tagDAO.findById(request.getId() != null ? request.getId().intValue() : 0);
        // isUpdating is true only when the id matches a stored tag; an unknown non-null id
        // silently creates a new tag. The uniqueness check below is skipped only for an update
        // that keeps the same name (case-sensitive equals). Renaming to a name held by any tag is
        // rejected.
        boolean isUpdating = dataFind.isPresent();
        // Validación de unicidad si el nombre cambia o es nuevo
        if (!(isUpdating && dataFind.get().getName().equals(request.getName())) && tagDAO.existsByName(request.getName()))
            return TransactionCustom.error("Este tag ya ha sido creado previamente.");

        // On update the loaded entity is modified in place, so save updates that row instead of
        // inserting a new one.
        TCampaignTag campaignTag = isUpdating ? dataFind.get() : new TCampaignTag();
        campaignTag.setName(request.getName());
        campaignTag.setDescription(request.getDescription());
        campaignTag.setCanal(optionalCanal.get());
        // The active flag and creation time are preserved on update. New tags always start active
        // and stamped with the current time.
        campaignTag.setActive(isUpdating ? dataFind.get().getActive() : true);
        campaignTag.setCreatedAt(isUpdating ? dataFind.get().getCreatedAt() : LocalDateTime.now());
        TCampaignTag data = tagDAO.save(campaignTag);
        return TransactionCustom.ok(data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResponseEntity<?> findCampaignsWithCanal() {
        // The DTO projection is built by the DAO query; this method only wraps the list.
        List<CampaignWithCanalDTO> dataList = tagDAO.findCampaignsWithCanal();
        return TransactionCustom.ok(dataList);
    }

    /**
     * {@inheritDoc}
     * Define límites de día completo (00:00:00 a 23:59:59) para las fechas recibidas;
     * si una fecha es nula se usa el mínimo o máximo posible.
     */
    @Override
    public ResponseEntity<?> findTagsCampaign(Pageable pageable, LocalDate startDate, LocalDate endDate) {
        // A missing bound becomes an open end: 1970-01-01 00:00 for the start, 9999-12-31 23:59:59
        // for the end. With the same day as start and end, the range is that day from 00:00:00 to
        // 23:59:59.
        LocalDateTime start = startDate != null ? startDate.atStartOfDay() : LocalDateTime.of(1970, 1, 1, 0, 0);
        LocalDateTime end = endDate != null ? endDate.atTime(23, 59, 59) : LocalDateTime.of(9999, 12, 31, 23, 59, 59);
        Page<TagsCampaignView> data = campaignDAO.findByCreatedAtBetweenOrderByCreatedAtDesc(start, end, pageable);
        return TransactionCustom.ok(data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<TagsCampaignView> findTagsCampaignCSV(LocalDate startDate, LocalDate endDate) {
        // Uses the same bound rules as findTagsCampaign; change both together so the CSV export
        // and the paged view return the same rows. There is no paging here, so the whole range is
        // loaded.
        LocalDateTime start = startDate != null ? startDate.atStartOfDay() : LocalDateTime.of(1970, 1, 1, 0, 0);
        LocalDateTime end = endDate != null ? endDate.atTime(23, 59, 59) : LocalDateTime.of(9999, 12, 31, 23, 59, 59);
        return campaignDAO.findAllByCreatedAtBetweenOrderByCreatedAtDesc(start, end);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResponseEntity<?> changeStatusCampaign(Integer id, Boolean active) {
        // Only the active flag changes; name, canal and createdAt are left as stored.
        Optional<TCampaignTag> tagFind = tagDAO.findById(id);
        if (!tagFind.isPresent())
            return TransactionCustom.error("El tag no fue encontrado.");
        tagFind.get().setActive(active);
        tagDAO.save(tagFind.get());
        return TransactionCustom.ok();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResponseEntity<?> getTagReport(LocalDate startDate, LocalDate endDate) {
        // Dates go to the DAO unchanged, with none of the null defaults used by findTagsCampaign.
        List<TagReportProjection> listTagReportProjection = tagDAO.getTagReport(startDate, endDate);
        return TransactionCustom.ok(listTagReportProjection);
    }
}
