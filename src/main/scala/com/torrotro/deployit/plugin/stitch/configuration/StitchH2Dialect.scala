package com.torrotro.deployit.plugin.stitch.configuration

import org.hibernate.dialect.H2Dialect
import org.hibernate.`type`.SqlTypes

/**
 * The entities give no lengths, and file contents and parameter values outgrow 255 characters: text columns are made
 * without a length limit.
 */
class StitchH2Dialect extends H2Dialect {
  override protected def columnType(sqlTypeCode: Int): String = sqlTypeCode match {
    case SqlTypes.VARCHAR | SqlTypes.NVARCHAR => "character varying"
    case other => super.columnType(other)
  }
}
