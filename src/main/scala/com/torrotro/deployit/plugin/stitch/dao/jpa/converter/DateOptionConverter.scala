/*
 * JPA converter that maps an optional java.util.Date to a SQL DATE column. None is stored as null,
 * and a null read from the database becomes None.
 */
package com.torrotro.deployit.plugin.stitch.dao.jpa.converter

import java.{util => ju}
import java.{sql => js}

import jakarta.persistence.{AttributeConverter, Converter}
@Converter
class DateOptionConverter extends AttributeConverter[Option[ju.Date], js.Date] {
  override def convertToDatabaseColumn(attribute: Option[ju.Date]): js.Date = attribute.map(d => new js.Date(d.getTime)).orNull

  override def convertToEntityAttribute(dbData: js.Date): Option[ju.Date] = Option(dbData).map(js => new ju.Date(js.getTime))
}
