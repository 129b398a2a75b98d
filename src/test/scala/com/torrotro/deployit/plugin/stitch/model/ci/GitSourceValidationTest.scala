/*
 * Checks that the repository runs GitSource's field validators on create. Good SSH and HTTPS URLs
 * and a custom file-name pattern are stored. A bad URL or regex is refused with the validator's
 * message, and nothing is stored.
 */
package com.torrotro.deployit.plugin.stitch.model.ci

import com.torrotro.deployit.engine.spi.exception.DeployitException
import com.torrotro.deployit.repository.RepositoryService
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class GitSourceValidationTest {
  /**
   * JUnit makes a new test instance per test by default, so each test starts with an empty
   * repository and ids counting from 1.
   */
  private val repository = new RepositoryService

  private def source(id: String, url: String, pattern: String = """.*\.ya?ml""") = {
    val source = new GitSource
    source.id = id
    source.url = url
    source.fileNamePattern = pattern
    source
  }

  @Test
  def createsSourceWithGoodUrlAndPattern(): Unit = {
    repository.create(source("Configuration/a", "https://example.test/rules.git"))
    val created = repository.create(source("Configuration/b", "git@example.test:team/rules.git", "rules/.*"))
    // The second create in this repository, so it gets the next sequential internal id, 2.
    assertEquals(2, created.internalId)
    assertEquals("rules/.*", repository.read[GitSource]("Configuration/b").fileNamePattern)
  }

  @Test
  def refusesBadUrlAndBadRegexWithTheValidatorsMessage(): Unit = {
    val badUrl = assertThrows(classOf[DeployitException], () => repository.create(source("Configuration/c", "not a url")))
    assertEquals("[not a url] is not a valid git url", badUrl.getMessage)
    val badRegex = assertThrows(classOf[DeployitException], () => repository.create(source("Configuration/d", "file:///tmp/r", "(")))
    assertTrue(badRegex.getMessage.startsWith("[(] is not a valid regular expression"), badRegex.getMessage)
    // Both refused creates throw before storing, so no GitSource is listed.
    assertTrue(repository.list(classOf[GitSource]).isEmpty)
  }
}
