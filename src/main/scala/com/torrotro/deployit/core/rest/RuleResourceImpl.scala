/*
 * Rule endpoints. They list main-branch rules page by page, list one source branch's rules in
 * full, return a rule's snippet and file parameters, and pass file saves and validations to
 * ChangeSetServiceImpl. Global reads use checkPermissions(); source-bound calls check READ, or
 * EDIT_REPO when a file is written.
 */
package com.torrotro.deployit.core.rest

import java.util.UUID

import com.torrotro.deployit.core.rest.dto.{NewRulesFileDTO, UpdateRulesFileDTO}
import com.torrotro.deployit.core.rest.view.{ExternalFilesView, RuleListItemView, RuleWithContentView, RuleWithSourceContentView}
import com.torrotro.deployit.engine.api.dto.{Ordering, Paging, SaveFileDto}
import com.torrotro.deployit.plugin.stitch.dao.jpa.{RuleProcessorRepository, RuleRepository}
import com.torrotro.deployit.plugin.stitch.model.ci.GitSource
import com.torrotro.deployit.plugin.stitch.model.specification.Rule
import com.torrotro.deployit.plugin.stitch.service.ChangeSetServiceImpl
import com.torrotro.deployit.repository.RepositoryService
import com.torrotro.deployit.security.permission.Permission
import org.springframework.data.domain.{Pageable, Sort}
import org.springframework.transaction.PlatformTransactionManager

import scala.jdk.CollectionConverters._

class RuleResourceImpl(rules: RuleRepository, ruleProcessors: RuleProcessorRepository, changeSets: ChangeSetServiceImpl,
                       repository: RepositoryService, val transactionManager: PlatformTransactionManager)
  extends StitchResource with RuleResource with RestSupport {

  /**
   * This one mapping is shared by both list methods, and it reads rule.namespace.name, so it must
   * run inside a transaction.
   */
  private def listItem(rule: Rule) = RuleListItemView(rule.id, rule.name, rule.namespace.name, rule.description, rule.branchName)

  override def list(namespaceId: UUID, namePattern: String, order: Ordering, paging: Paging): List[RuleListItemView] = {
    checkPermissions()
    // A null branch and source 0 select main-branch rules from every source. A null name pattern
    // becomes "", so every name matches.
    val view = inTransaction(pageableView(rules.search(null, 0, namespaceId, Option(namePattern).getOrElse(""), pageable(order, paging)))(listItem))
    addPaginationHeaders(view, response)
    view.items
  }

  /**
   * Unlike the other list, this one is unpaged, sets no pagination headers, and is sorted by
   * namespace name and then rule name.
   */
  override def list(namespaceId: UUID, namePattern: String, sourceId: String, branchName: String): List[RuleListItemView] = {
    checkPermissions(sourceId, Permission.READ)
    // The string source id is resolved to the integer internalId, which is the id the rule index
    // stores.
    val internalId = repository.read[GitSource](sourceId).internalId
    // Passing branchName selects only that branch's rules. A null branchName falls back to
    // main-branch rules, as in the search query.
    inTransaction(rules.search(branchName, internalId, namespaceId, Option(namePattern).getOrElse(""),
      Pageable.unpaged(Sort.by("namespace.name", "name"))).getContent.asScala.toList.map(listItem))
  }

  override def getRule(id: UUID): RuleWithContentView = {
    checkPermissions()
    inTransaction {
      // An unknown id gives a 404 before the snippet is cut out.
      val rule = found(rules.findById(id))
      val (fileName, content) = snippetOf(rule)
      RuleWithContentView(rule.id, rule.name, rule.namespace.name, rule.description, fileName, content)
    }
  }

  override def getRuleExternalFiles(id: UUID): List[ExternalFilesView] = {
    checkPermissions()
    inTransaction(externalFiles(ruleProcessors.findByRuleOrderByOrderAsc(found(rules.findById(id)))))
  }

  override def createOrUpdate(saveFileDto: SaveFileDto): Unit = {
    // Saving writes to git, so it needs EDIT_REPO. The two validate methods below only read and so
    // need READ.
    checkPermissions(saveFileDto.sourceId, Permission.EDIT_REPO)
    changeSets.createOrUpdate(saveFileDto)
  }

  override def validateNewRulesFile(newRulesFileDTO: NewRulesFileDTO): Unit = {
    checkPermissions(newRulesFileDTO.sourceId, Permission.READ)
    changeSets.validateNewRulesFile(newRulesFileDTO)
  }

  override def validateUpdateRulesFileAndReturnContent(updateRulesFileDTO: UpdateRulesFileDTO): RuleWithSourceContentView = {
    checkPermissions(updateRulesFileDTO.sourceId, Permission.READ)
    changeSets.validateUpdateRulesFileAndReturnContent(updateRulesFileDTO)
  }
}
