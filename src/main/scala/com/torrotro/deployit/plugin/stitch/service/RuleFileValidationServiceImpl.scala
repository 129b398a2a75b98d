/*
 * Checks one stitch file's text and returns its error messages, empty when valid. Parser errors
 * come first, then one message per processor whose handler's validate throws or whose type is
 * neither handled nor a known macro. A macro counts when it is defined in the same text or indexed
 * on the given branch or on main.
 */
package com.torrotro.deployit.plugin.stitch.service

import com.torrotro.deployit.plugin.stitch.dao.jpa.configuration.TransactionalStitchService
import com.torrotro.deployit.plugin.stitch.service.engine.StitchEngine
import com.torrotro.deployit.plugin.stitch.service.engine.index.crawler.parser.{StitchDocument, StitchFileParser}
import com.torrotro.deployit.plugin.stitch.service.engine.processor.ProcessorHandlerRegistry

import scala.util.control.NonFatal

/**
 * The error messages for a stitch file's text; none when it is valid.
 */
@TransactionalStitchService
class RuleFileValidationServiceImpl(handlers: ProcessorHandlerRegistry, engine: StitchEngine) {

  /** fileText gives the text of the source's files that file parameters name; macros are looked up in branchName, then main. */
  def validate(fileName: String, text: String, fileText: String => Option[String] = _ => None, branchName: Option[String] = None): List[String] = {
    // read gives documents and parse errors side by side, so documents that did parse are still
    // checked when others failed.
    val (documents, errors) = StitchFileParser.read(fileName, text, handlers.fileContent(fileText))
    errors ++ documents.flatMap(document => document.processors.flatMap { processor =>
      val where = s"$fileName, ${document.kind} ${document.namespace}:${document.name}"
      if (handlers.isHandled(processor.`type`))
        // Any non-fatal exception from a handler's validate becomes a message prefixed with file,
        // kind and namespace:name.
        try { handlers.handlerFor(processor.`type`).validate(processor); None } catch { case NonFatal(e) => Some(s"$where: ${e.getMessage}") }
      else if (isMacro(processor.`type`, documents, branchName)) None
      else Some(s"$where: unknown processor type [${processor.`type`}]")
    })
  }

  private def isMacro(uniqueName: String, documents: List[StitchDocument], branchName: Option[String]): Boolean =
    // A macro in the same text matches by namespace:name, so a rule may use a macro defined in
    // that file before it is indexed.
    documents.exists(d => d.kind == "Macro" && s"${d.namespace}:${d.name}" == uniqueName) ||
      engine.branchOrMainMacro(branchName)(uniqueName).isDefined
}
