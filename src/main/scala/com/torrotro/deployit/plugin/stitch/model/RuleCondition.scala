/*
 * Maps one row of the quoted XLD_STITCH_RULE_CONDITIONS table: a name and value pair that belongs
 * to a Rule and carries a source id. The companion's apply factory fills every mapped field, and
 * unapply exposes only name and value for pattern matching.
 */
package com.torrotro.deployit.plugin.stitch.model

import com.torrotro.deployit.plugin.stitch.model.specification.Rule
import jakarta.persistence._
import org.hibernate.annotations.{JdbcTypeCode, Nationalized}

import java.sql.Types

@Entity
@Table(name = "\"XLD_STITCH_RULE_CONDITIONS\"")
class RuleCondition extends GenericModel {

  @JdbcTypeCode(Types.VARCHAR)
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "\"RULE_ID\"")
  var rule: Rule = _

  @Column(name = "\"NAME\"")
  @Nationalized
  var name: String = _

  @Column(name = "\"VALUE\"")
  @Nationalized
  var value: String = _

  /**
   * An unset Int field defaults to 0, not null.
   */
  @Column(name = "\"SOURCE_ID\"")
  var sourceId: Int = _

  /**
   * Prints only id, name and value, so calling it never touches the lazy rule association.
   */
  override def toString = s"RuleCondition($id, $name, $value)"
}

object RuleCondition extends Serializable {

  def apply(sourceId: Int, rule: Rule, name: String, value: String): RuleCondition = {
    val ruleCondition = new RuleCondition
    ruleCondition.name = name
    ruleCondition.value = value
    ruleCondition.rule = rule
    ruleCondition.sourceId = sourceId
    ruleCondition
  }

  /**
   * Extracts only name and value and always returns Some, so a pattern like RuleCondition(n, v)
   * ignores rule and sourceId.
   */
  def unapply(rc: RuleCondition): Option[(String, String)] = Some((rc.name, rc.value))

}
