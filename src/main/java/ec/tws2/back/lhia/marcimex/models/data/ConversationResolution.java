/*
 * Immutable pair of a uuid string and an isNew flag; both are set only in the constructor.
 */
package ec.tws2.back.lhia.marcimex.models.data;

public class ConversationResolution {
  private final String uuid;
  private final boolean isNew;

  public ConversationResolution(String uuid, boolean isNew) {
    this.uuid = uuid;
    this.isNew = isNew;
  }

  public String getUuid() {
    return uuid;
  }

  public boolean isNew() {
    return isNew;
  }
}
