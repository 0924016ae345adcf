/*
 * Declares filling prices into a ResponseRobot and reading one price by int id as a boxed Double,
 * which may be null.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositories;

import ec.tws2.back.lhia.marcimex.models.data.ResponseRobot;

public interface MxVtexRepository {
    ResponseRobot getPriceProduct(ResponseRobot responseRobot);
    Double getPriceProductValue(int id);
}
