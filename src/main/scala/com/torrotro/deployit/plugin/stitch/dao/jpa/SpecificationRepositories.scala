/*
 * Spring Data repositories for rules, macros and their processors. They hold derived deletes that
 * clear one branch of one source, a macro lookup through the namespace.name path, and processor
 * lists ordered by their order field.
 */
package com.torrotro.deployit.plugin.stitch.dao.jpa

import java.util.{Optional, UUID}

import com.torrotro.deployit.plugin.stitch.dao.jpa.configuration.TransactionalStitchRepository
import com.torrotro.deployit.plugin.stitch.model.processor.{MacroProcessor, RuleProcessor}
import com.torrotro.deployit.plugin.stitch.model.specification.{Macro, Rule}
import org.springframework.data.domain.{Page, Pageable}
import org.springframework.data.jpa.repository.{JpaRepository, Query}
import org.springframework.stereotype.Repository

/**
 * search: a null branch name is the main branch, source 0 is any source, a null namespace any namespace.
 */
@Repository
@TransactionalStitchRepository
trait RuleRepository extends JpaRepository[Rule, UUID] {
  /**
   * A derived delete of every rule whose branch name and source id match. A null branch name
   * becomes an "is null" test.
   */
  def deleteByBranchNameAndSourceId(branchName: String, sourceId: Int): Unit

  /**
   * AND binds tighter than OR. With ?1 null, only the rows with a null branch match, because
   * comparing to null matches nothing. With ?1 set to "b", only branch "b" matches. The name test
   * is a case-insensitive contains, an empty ?4 matches all names, and % or _ inside ?4 act as
   * wildcards.
   */
  @Query("select r from Rule r where (?1 is null and r.branchName is null or r.branchName = ?1) and (?2 = 0 or r.sourceId = ?2)" +
    " and (?3 is null or r.namespace.id = ?3) and lower(r.name) like lower(concat('%', ?4, '%'))")
  def search(branchName: String, sourceId: Int, namespaceId: UUID, namePattern: String, pageable: Pageable): Page[Rule]
}

@Repository
@TransactionalStitchRepository
trait MacroRepository extends JpaRepository[Macro, UUID] {
  def deleteByBranchNameAndSourceId(branchName: String, sourceId: Int): Unit

  /**
   * The underscore walks the property path namespace.name, and the lookup matches namespace name,
   * macro name and branch name exactly.
   */
  def findFirstByNamespace_NameAndNameAndBranchName(namespace: String, name: String, branchName: String): Optional[Macro]

  @Query("select m from Macro m where (?1 is null and m.branchName is null or m.branchName = ?1) and (?2 = 0 or m.sourceId = ?2)" +
    " and (?3 is null or m.namespace.id = ?3) and lower(m.name) like lower(concat('%', ?4, '%'))")
  def search(branchName: String, sourceId: Int, namespaceId: UUID, namePattern: String, pageable: Pageable): Page[Macro]
}

@Repository
@TransactionalStitchRepository
trait RuleProcessorRepository extends JpaRepository[RuleProcessor, UUID] {
  /**
   * Deletes the processors whose rule is on the given branch and whose own source id matches.
   */
  def deleteByRule_BranchNameAndSourceId(branchName: String, sourceId: Int): Unit

  /**
   * Returns the processors of one rule, sorted by their order field, smallest first.
   */
  def findByRuleOrderByOrderAsc(rule: Rule): java.util.List[RuleProcessor]
}

@Repository
@TransactionalStitchRepository
trait MacroProcessorRepository extends JpaRepository[MacroProcessor, UUID] {
  def deleteByMacro_BranchNameAndSourceId(branchName: String, sourceId: Int): Unit

  /**
   * The backquotes are needed because macro is a reserved word in Scala.
   */
  def findByMacroOrderByOrderAsc(`macro`: Macro): java.util.List[MacroProcessor]
}
