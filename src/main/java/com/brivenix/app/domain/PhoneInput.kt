/*
 * What the phone sent through PhoneImport's playlist form: either an Xtream login (server, user
 * name, password) or one playlist address. parse reads the posted form fields; a login counts as
 * Xtream as soon as one of its three fields is filled, so an incomplete login reaches the screen,
 * which names what is missing. url holds the typed address, or for a login its get.php address
 * (empty while the login is incomplete).
 */
package com.brivenix.app.domain

data class PhoneInput(
    val isXtream: Boolean,
    val host: String,
    val user: String,
    val pass: String,
    val url: String,
) {
    companion object {
        /** One playlist address, such as the file:// address of an uploaded file. */
        fun link(url: String) = PhoneInput(false, "", "", "", url.trim())

        /** An Xtream login; url is its get.php address, or empty while one field is blank. */
        fun xtream(host: String, user: String, pass: String): PhoneInput {
            val h = host.trim()
            val u = user.trim()
            val p = pass.trim()
            return PhoneInput(true, h, u, p, PlaylistLogic.xtreamUrl(h, u, p).orEmpty())
        }

        /**
         * The input in the posted form fields `url`, or `host`, `user` and `pass`; null when all
         * are blank. The login wins when both were filled.
         */
        fun parse(form: Map<String, String>): PhoneInput? {
            val host = form["host"].orEmpty()
            val user = form["user"].orEmpty()
            val pass = form["pass"].orEmpty()
            if (host.isNotBlank() || user.isNotBlank() || pass.isNotBlank()) return xtream(host, user, pass)
            val url = form["url"].orEmpty().trim()
            return if (url.isEmpty()) null else link(url)
        }
    }
}
