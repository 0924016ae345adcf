/*
 * Declares creating a ShortLink from a URL and resolving a short URL back to its original as an
 * Optional. It also declares passing a ResponseRobot through process.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositories;

import ec.tws2.back.lhia.marcimex.models.data.ResponseRobot;
import ec.tws2.back.lhia.marcimex.models.entity.ShortLink;

import java.util.Optional;

public interface ShortLinkRepository {
    ShortLink createShortLink(String url);
    Optional<String> getOriginalUrl(String shorterUrl);
    ResponseRobot process(ResponseRobot responseRobot);
}
