/*
 * Checks HostFailoverLogic: group builds a list of normalised, de-duplicated bases from the main
 * URL and its backups, and candidates rewrites a URL onto those bases, putting the active base
 * first.
 */
package com.brivenix.app.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class HostFailoverLogicTest {
    /**
     * The uppercase repeat of the main base and the text that is no URL are both expected to drop
     * out of the group.
     */
    private val group = HostFailoverLogic.group("http://main.example:8080/", listOf("backup.example", "HTTP://MAIN.EXAMPLE:8080", "not a url"))

    @Test
    fun groupNormalisesBackupsAndDropsRepeatsAndJunk() {
        assertEquals(listOf("http://main.example:8080", "http://backup.example"), group)
        assertNull(HostFailoverLogic.normalize("   "))
    }

    @Test
    fun candidatesTryTheActiveHostFirstWithTheSamePath() {
        val url = "http://main.example:8080/get.php?username=u"
        // With active = 1 the backup base leads and the main base follows, and path and query
        // carry over unchanged.
        assertEquals(
            listOf("http://backup.example/get.php?username=u", "http://main.example:8080/get.php?username=u"),
            HostFailoverLogic.candidates(url, group, active = 1),
        )
        // A host that only shares a prefix is not the same base.
        assertEquals(listOf("http://main.example:80801/x"), HostFailoverLogic.candidates("http://main.example:80801/x", group, 1))
    }
}
