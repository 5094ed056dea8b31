/*
 * Flags adult content by case-insensitive keyword matching on group and title. Four-digit PINs are
 * hashed and checked with a salted SHA-256 digest.
 */
package com.brivenix.app.domain

import java.security.MessageDigest

object ParentalLogic {
    /**
     * Keywords count only when bounded by text edges or non-alphanumerics, so "Essex" does not
     * match "sex"; group matching uses more keywords than title matching.
     */
    private val GROUP_RE = Regex(
        "(?i)(^|[^a-z0-9])(xxx|porn\\w*|adult\\w*|erotic\\w*|erotik\\w*|sex|nsfw|hentai|" +
                "erwachsene\\w*|fsk ?18|ab 18|for adults|18\\s?\\+|\\+\\s?18)($|[^a-z0-9])"
    )
    private val TITLE_RE = Regex("(?i)(^|[^a-z0-9])(xxx|porn\\w*|hentai|nsfw|18\\s?\\+|\\[adult\\]|\\(adult\\))($|[^a-z0-9])")

    fun isAdult(group: String, title: String): Boolean =
        GROUP_RE.containsMatchIn(group) || TITLE_RE.containsMatchIn(title)

    fun hash(pin: String, salt: String): String =
        MessageDigest.getInstance("SHA-256")
            .digest("$salt:$pin".toByteArray(Charsets.UTF_8))
            .joinToString("") { "".format(it) }

    fun validPin(pin: String): Boolean = pin.length == 4 && pin.all { it in '0'..'9' }
    /**
     * Malformed PINs fail before hashing; the salt must be the one used for the stored hash.
     */
    fun check(pin: String, salt: String, expected: String): Boolean = validPin(pin) && hash(pin, salt) == expected
}
