/*
 * Mapped superclass that gives every entity a generated UUID primary key, stored in the ID column
 * as 36-character text.
 */
package com.torrotro.deployit.plugin.stitch.model

import java.io.Serializable
import java.sql.Types
import java.util.UUID

import jakarta.persistence._
import org.hibernate.annotations.JdbcTypeCode

@MappedSuperclass
abstract class GenericModel extends Serializable {
  @Id
  @GeneratedValue
  @JdbcTypeCode(Types.VARCHAR)
  @Column(name = "\"ID\"", length = 36)
  var id: UUID = _
}
