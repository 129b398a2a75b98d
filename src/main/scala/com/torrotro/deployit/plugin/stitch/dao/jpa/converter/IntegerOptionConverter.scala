/*
 * JPA converter that lets entities hold Option[Integer] columns: None is written as SQL null, and
 * a null read back becomes None.
 */
package com.torrotro.deployit.plugin.stitch.dao.jpa.converter

import jakarta.persistence.{AttributeConverter, Converter}
@Converter
class IntegerOptionConverter extends AttributeConverter[Option[Integer], Integer] {
  override def convertToDatabaseColumn(attribute: Option[Integer]): Integer = attribute.orNull

  override def convertToEntityAttribute(dbData: Integer): Option[Integer] = Option(dbData)
}
