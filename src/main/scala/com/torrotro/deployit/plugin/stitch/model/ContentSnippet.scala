/*
 * Embeddable value that points at a range of a StitchContent through start and end offsets. The
 * companion builds one either from explicit offsets or from a SnippetRange.
 */
package com.torrotro.deployit.plugin.stitch.model

import com.torrotro.deployit.plugin.stitch.service.engine.index.crawler.parser.SnippetRange
import jakarta.persistence._
import org.hibernate.annotations.JdbcTypeCode

import java.sql.Types

@Embeddable
class ContentSnippet {

  /**
   * Joined through CONTENT_ID and fetched lazily, so the content row is not read until it is used.
   */
  @JdbcTypeCode(Types.VARCHAR)
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "\"CONTENT_ID\"")
  var content: StitchContent = _

  @Column(name = "\"SNIPPET_START\"")
  var snippetStart: Int = _

  @Column(name = "\"SNIPPET_END\"")
  var snippetEnd: Int = _
}

object ContentSnippet {
  def apply(content: StitchContent, snippetStart: Int, snippetEnd: Int): ContentSnippet = {
    val contentSnippet = new ContentSnippet
    contentSnippet.content = content
    contentSnippet.snippetStart = snippetStart
    contentSnippet.snippetEnd = snippetEnd
    contentSnippet
  }

  /**
   * Passes range.start and range.end to the offset overload, so a range with start 3 and end 10
   * gives snippetStart 3 and snippetEnd 10.
   */
  def apply(content: StitchContent, range: SnippetRange): ContentSnippet = {
    apply(content, range.start, range.end)
  }
}
