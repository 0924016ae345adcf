package ec.tws2.back.lhia.marcimex.infrastructure.service.scheduled;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class DataCleanupScheduler {
}
