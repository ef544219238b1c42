/*
 * Keeps the process-wide translator and fills named placeholders in translated text. getI18n swaps
 * in a new translator when given a language, and tra translates the text first, then replaces the
 * placeholders.
 */
package com.jetbrains.toolbox.i18n

import com.jetbrains.toolbox.datamodel.UILanguage

import org.xnap.commons.i18n.I18n
import org.xnap.commons.i18n.I18nFactory

import java.util.Locale

/** The translator of the current UI language; it changes through [getI18n] with a language. */
var i18n: I18n = translator(UILanguage.System)
    private set

/** Returns the translator of [language] and makes it the current [i18n]; without a language, returns [i18n]. */
fun getI18n(language: UILanguage? = null): I18n {
    if (language != null) i18n = translator(language)
    return i18n
}

/** Translates [text] and fills its named placeholders (`{name}`) from [args]. */
fun I18n.tra(text: String, vararg args: Pair<String, Any?>): String =
    args.fold(tr(text)) { result, (name, value) -> result.replace("{$name}", value.toString()) }

/**
 * This function and the extension above compile to the same JVM static signature, so this name
 * keeps them apart. For example, "{n} updates" with "n" to 3 gives "3 updates" when no catalog
 * changes it.
 */
@JvmName("traOf")
fun tra(i18n: I18n, text: String, vararg args: Pair<String, Any?>): String = i18n.tra(text, *args)

// With no message catalog on the class path, messages show untranslated.
private fun translator(language: UILanguage): I18n = I18nFactory.getI18n(
    UILanguage::class.java,
    if (language.tag.isEmpty()) Locale.getDefault() else Locale.forLanguageTag(language.tag),
    I18nFactory.FALLBACK or I18nFactory.NO_CACHE,
)
