/*
 * Turns on Spring caching and async method execution, and supplies an in-memory cache manager set
 * up with the single cache "promptsMarcimex", backed by a ConcurrentMap.
 */
package ec.tws2.back.lhia.marcimex.config;

import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cache.concurrent.ConcurrentMapCacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;

@Configuration
@EnableCaching
@EnableAsync
public class CacheConfig {

  @Bean
  public CacheManager getCache() {
    return new ConcurrentMapCacheManager("promptsMarcimex");
  }
}
