/*
 * JPA entity that stores a named file's bytes in t_document_file, with name declared unique and a
 * creation time filled on first insert.
 */
package ec.tws2.back.lhia.marcimex.models.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.PrePersist;
import jakarta.persistence.Table;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "t_document_file")
public class DocumentFile {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  @Column(name = "name", unique = true)
  private String name;

  /** Bytes del archivo (bytea). */
  @Column(name = "file_data")
  private byte[] fileData;

  @Temporal(TemporalType.TIMESTAMP)
  @Column(name = "created_at")
  private Date createdAt;

  /**
   * Runs before the first insert and sets createdAt to the current time only when the caller left
   * it null, so an explicit date is kept.
   */
  @PrePersist
  protected void onCreate() {
    if (this.createdAt == null) {
      this.createdAt = new Date();
    }
  }
}
