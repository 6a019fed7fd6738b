/*
 * Declares the token types, then the tables that drive lexing. KEYWORDS turns an identifier's text
 * into a keyword type. OPERATORS is scanned in insertion order, so a longer operator is matched
 * before the shorter ones it begins with. VALUE_ENDS tells the JSX lexer whether a '<' compares or
 * opens a tag.
 */
package com.intellij.lang.javascript

import com.intellij.psi.tree.IElementType

/** The token types of the JavaScript lexer. */
object JSTokenTypes {
  /**
   * Given only to a name right after '<' or '</' inside a tag; any other name in a tag is
   * XML_NAME, and a name in a tag may contain '-'.
   */
  @JvmField
  val XML_TAG_NAME = IElementType("XML_TAG_NAME")
  /**
   * Any word not found in KEYWORDS lexes as IDENTIFIER, so "x", "get" and "set" all do.
   */
  @JvmField val IDENTIFIER = IElementType("IDENTIFIER")
  /**
   * JSKeywordSets.IDENTIFIER_NAMES accepts this together with IDENTIFIER wherever a name may
   * stand.
   */
  @JvmField val PRIVATE_IDENTIFIER = IElementType("PRIVATE_IDENTIFIER")
  /**
   * Runs from a digit on through letters, digits and dots, so "1.5e3" and "0xFF" are one token
   * each, while "1e-3" splits at the '-'.
   */
  @JvmField val NUMERIC_LITERAL = IElementType("NUMERIC_LITERAL")
  /**
   * Covers single, double and back quotes alike; a backslash skips the character after it, so an
   * escaped quote does not close the string, and an unclosed string runs to the end of the range.
   */
  @JvmField val STRING_LITERAL = IElementType("STRING_LITERAL")
  @JvmField val FUNCTION_KEYWORD = IElementType("FUNCTION_KEYWORD")
  @JvmField val RETURN_KEYWORD = IElementType("RETURN_KEYWORD")
  @JvmField val VAR_KEYWORD = IElementType("VAR_KEYWORD")
  @JvmField val LET_KEYWORD = IElementType("LET_KEYWORD")
  @JvmField val CONST_KEYWORD = IElementType("CONST_KEYWORD")
  @JvmField val CLASS_KEYWORD = IElementType("CLASS_KEYWORD")
  @JvmField val EXTENDS_KEYWORD = IElementType("EXTENDS_KEYWORD")
  @JvmField val STATIC_KEYWORD = IElementType("STATIC_KEYWORD")
  @JvmField val IF_KEYWORD = IElementType("IF_KEYWORD")
  @JvmField val ELSE_KEYWORD = IElementType("ELSE_KEYWORD")
  @JvmField val TYPEOF_KEYWORD = IElementType("TYPEOF_KEYWORD")
  @JvmField val IMPORT_KEYWORD = IElementType("IMPORT_KEYWORD")
  @JvmField val EXPORT_KEYWORD = IElementType("EXPORT_KEYWORD")
  @JvmField val DEFAULT_KEYWORD = IElementType("DEFAULT_KEYWORD")
  /**
   * No entry in KEYWORDS maps to GET_KEYWORD or SET_KEYWORD.
   */
  @JvmField val GET_KEYWORD = IElementType("GET_KEYWORD")
  @JvmField val SET_KEYWORD = IElementType("SET_KEYWORD")
  /**
   * With JSX on, a '<' opens a tag only when the next character is a letter or '>' and either a
   * tag body is open or the previous token is not in VALUE_ENDS; so "return <div>" opens a tag,
   * while "a < b" stays LT.
   */
  @JvmField val XML_START_TAG_START = IElementType("XML_START_TAG_START")
  /**
   * Read for '</' in a tag body; it closes that body's scope before the tag name.
   */
  @JvmField val XML_END_TAG_START = IElementType("XML_END_TAG_START")
  @JvmField val XML_TAG_END = IElementType("XML_TAG_END")
  /**
   * Read for '/>' inside a tag; it ends the tag without opening a body.
   */
  @JvmField val XML_EMPTY_ELEMENT_END = IElementType("XML_EMPTY_ELEMENT_END")
  @JvmField val XML_NAME = IElementType("XML_NAME")
  /**
   * Body text up to the next '<' or '{'; white space that starts a run is lexed apart as
   * WHITE_SPACE.
   */
  @JvmField val XML_DATA_CHARACTERS = IElementType("XML_DATA_CHARACTERS")
  @JvmField val LPAR = IElementType("LPAR")
  @JvmField val RPAR = IElementType("RPAR")
  /**
   * Braces also track JSX nesting: in a body or an attribute value, a brace opens a script scope,
   * and the RBRACE that brings its count back to zero closes it.
   */
  @JvmField val LBRACE = IElementType("LBRACE")
  @JvmField val RBRACE = IElementType("RBRACE")
  @JvmField val LBRACKET = IElementType("LBRACKET")
  @JvmField val RBRACKET = IElementType("RBRACKET")
  @JvmField val SEMICOLON = IElementType("SEMICOLON")
  @JvmField val COMMA = IElementType("COMMA")
  @JvmField val COLON = IElementType("COLON")
  @JvmField val DOT = IElementType("DOT")
  /**
   * EQ is listed in BINARY_OPERATIONS, so an assignment '=' counts there as a binary operator.
   */
  @JvmField val EQ = IElementType("EQ")
  /**
   * Whenever the JSX tag test fails, and always with JSX off, '<' lexes as LT, or as LE before
   * '='.
   */
  @JvmField val LT = IElementType("LT")
  @JvmField val GT = IElementType("GT")
  @JvmField val LE = IElementType("LE")
  @JvmField val GE = IElementType("GE")
  @JvmField val EQEQ = IElementType("EQEQ")
  @JvmField val EQEQEQ = IElementType("EQEQEQ")
  @JvmField val NE = IElementType("NE")
  @JvmField val NEQEQ = IElementType("NEQEQ")
  @JvmField val PLUS = IElementType("PLUS")
  @JvmField val MINUS = IElementType("MINUS")
  @JvmField val MULT = IElementType("MULT")
  @JvmField val DIV = IElementType("DIV")
  @JvmField val ANDAND = IElementType("ANDAND")
  @JvmField val OROR = IElementType("OROR")
  @JvmField val EXCL = IElementType("EXCL")
  @JvmField val QUEST = IElementType("QUEST")
  /**
   * "=>" is matched before '=' and '>' because the lexer takes the first OPERATORS key the text
   * starts with.
   */
  @JvmField val EQGT = IElementType("EQGT")
  /**
   * For the same first-match reason, "a++" gives IDENTIFIER then PLUSPLUS, not two PLUS tokens.
   */
  @JvmField val PLUSPLUS = IElementType("PLUSPLUS")
  @JvmField val MINUSMINUS = IElementType("MINUSMINUS")

  /** The keywords by their text. */
  @JvmField val KEYWORDS = mapOf("function" to FUNCTION_KEYWORD, "return" to RETURN_KEYWORD, "var" to VAR_KEYWORD,
                                 "let" to LET_KEYWORD, "const" to CONST_KEYWORD, "class" to CLASS_KEYWORD,
                                 "extends" to EXTENDS_KEYWORD, "static" to STATIC_KEYWORD, "if" to IF_KEYWORD,
                                 "else" to ELSE_KEYWORD, "typeof" to TYPEOF_KEYWORD,
                                 "import" to IMPORT_KEYWORD, "export" to EXPORT_KEYWORD, "default" to DEFAULT_KEYWORD)

  /** Punctuation and operators by their text, the longer before those they start with. */
  @JvmField val OPERATORS = linkedMapOf(
    "===" to EQEQEQ, "!==" to NEQEQ, "==" to EQEQ, "!=" to NE, "<=" to LE, ">=" to GE, "&&" to ANDAND, "||" to OROR,
    "=>" to EQGT, "++" to PLUSPLUS, "--" to MINUSMINUS,
    "(" to LPAR, ")" to RPAR, "{" to LBRACE, "}" to RBRACE, "[" to LBRACKET, "]" to RBRACKET, ";" to SEMICOLON,
    "," to COMMA, ":" to COLON, "." to DOT, "=" to EQ, "<" to LT, ">" to GT, "+" to PLUS, "-" to MINUS, "*" to MULT,
    "/" to DIV, "!" to EXCL, "?" to QUEST)

  /** The binary operators. */
  @JvmField val BINARY_OPERATIONS = setOf(EQEQEQ, NEQEQ, EQEQ, NE, LE, GE, ANDAND, OROR, LT, GT, PLUS, MINUS, MULT, DIV, EQ)

  /** The tokens that end a value: after them a '<' compares. */
  @JvmField val VALUE_ENDS = setOf(IDENTIFIER, NUMERIC_LITERAL, STRING_LITERAL, RPAR, RBRACKET)
}
