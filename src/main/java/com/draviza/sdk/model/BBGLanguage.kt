/*
 * Holds one process-wide locale for the SDK and normalizes it to a fixed set of regional locales.
 * setLanguage replaces the stored value. getLanguage maps whatever is stored, including the system
 * default read before any setLanguage call.
 */
package com.draviza.sdk.model

import java.util.Locale

object BBGLanguage {

    /**
     * Starts as the device default, so it may hold an unsupported locale until setLanguage runs.
     */
    private var locale: Locale = Locale.getDefault()

    fun setLanguage(lc: Locale) {
        // Stores a supported regional locale, and any other language becomes US English. For
        // example, zh with country CN or SG or script Hans gives simplified Chinese, and zh-TW gives
        // traditional.
        this.locale =
            when (lc.language) {
                "en" -> Locale.US
                "zh" -> if (lc.country == "CN" || lc.country == "SG" || lc.script == "Hans") Locale.SIMPLIFIED_CHINESE
                        else Locale.TRADITIONAL_CHINESE
                "de" -> Locale.GERMANY
                "fr" -> Locale.FRANCE
                "ja" -> Locale.JAPAN
                "ko" -> Locale.KOREA
                "ru" -> Locale.forLanguageTag("ru-RU")
                "es" -> Locale.forLanguageTag("es-ES")
                "pt" -> Locale.forLanguageTag("pt-PT")
                "nl" -> Locale.forLanguageTag("nl-NL")
                "it" -> Locale.ITALY
                else -> Locale.US
            }
    }

    /**
     * Repeats setLanguage's mapping on the stored value but keeps unsupported languages as they
     * are. For example, a default of sv-SE comes back unchanged, while de-AT comes back as
     * Locale.GERMANY.
     */
    fun getLanguage(): Locale {
        return when (locale.language) {
            "en" -> Locale.US
            "zh" -> if (locale.country == "CN" || locale.country == "SG" || locale.script == "Hans") Locale.SIMPLIFIED_CHINESE
                else Locale.TRADITIONAL_CHINESE
            "de" -> Locale.GERMANY
            "fr" -> Locale.FRANCE
            "ja" -> Locale.JAPAN
            "ko" -> Locale.KOREA
            "ru" -> Locale.forLanguageTag("ru-RU")
            "es" -> Locale.forLanguageTag("es-ES")
            "pt" -> Locale.forLanguageTag("pt-PT")
            "nl" -> Locale.forLanguageTag("nl-NL")
            "it" -> Locale.ITALY
            else -> locale
        }
    }


}
