package com.torrotro.deployit.plugin.stitch.service.engine.index.crawler.parser

/**
 * Character offsets of one YAML document in its file: start inclusive, end exclusive.
 */
case class SnippetRange(start: Int, end: Int)
