/*
 * Holds an HttpResponse and a Session together as two final references set at construction.
 */
package app.pairing;

import picker.HttpResponse;
import session.Session;

public final class ConfigSessionPair {
   public final HttpResponse config;
   public final Session session;

   public ConfigSessionPair(HttpResponse config, Session session) {
      this.config = config;
      this.session = session;
   }
}
