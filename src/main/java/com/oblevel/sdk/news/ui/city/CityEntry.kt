/*
 * One list row: its shown text and its group, both mutable; row 0's text gets rewritten.
 */
package com.oblevel.sdk.news.ui.city

class CityEntry(
  var text: String,
  var groupName: String
)
