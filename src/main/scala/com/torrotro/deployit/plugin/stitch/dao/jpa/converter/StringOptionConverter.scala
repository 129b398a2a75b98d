/*
 * JPA converter for Option[String] columns, which writes None as null and turns a null column
 * value back into None.
 */
package com.torrotro.deployit.plugin.stitch.dao.jpa.converter

import jakarta.persistence.{AttributeConverter, Converter}
@Converter
class StringOptionConverter extends AttributeConverter[Option[String], String] {
  override def convertToDatabaseColumn(attribute: Option[String]): String = attribute.orNull

  override def convertToEntityAttribute(dbData: String): Option[String] = Option(dbData)
}
