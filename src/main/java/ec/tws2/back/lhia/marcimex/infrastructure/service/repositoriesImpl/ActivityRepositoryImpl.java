package ec.tws2.back.lhia.marcimex.infrastructure.service.repositoriesImpl;

import ec.tws2.back.lhia.marcimex.infrastructure.dao.ActividadDAO;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.ActivityRepository;
import ec.tws2.back.lhia.marcimex.models.entity.Actividad;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementación del repositorio para interactuar con la entidad {@link Actividad}.
 * Proporciona métodos para listar actividades, tanto por conversación específica como en general,
 * utilizando el DAO {@link ActividadDAO}.
 */
@Service
public class ActivityRepositoryImpl implements ActivityRepository {

    /**
     * The DAO is injected into the field by Spring, so this class has no constructor dependencies
     * to supply in tests.
     */
    @Autowired
    private ActividadDAO activityDAO;

    /**
     * Lista todas las actividades asociadas a una conversación específica.
     *
     * @param idConversation El identificador único de la conversación.
     * @return Una lista de objetos {@link Actividad} correspondientes a la conversación.
     */
    @Override
    public List<Actividad> listActivity(Long idConversation) {
        // Filtering by conversation is left entirely to the DAO query; the id is passed through
        // unchecked, including null.
        return activityDAO.listActivity(idConversation);
    }

    /**
     * Lista todas las actividades registradas en el sistema, sin importar la conversación a la que pertenezcan.
     *
     * @return Una lista de todos los objetos {@link Actividad} disponibles.
     */
    @Override
    public List<Actividad> listActivityAll() {
        // findAll takes no paging, so every activity row is loaded into memory at once.
        return activityDAO.findAll();
    }
}
