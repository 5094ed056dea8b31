/*
 * Checks Meta's JSON form: a full round trip gives an equal Meta, and blank, NaN or absent values
 * come back as null.
 */
package com.brivenix.app.data

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class MetaTest {
    @Test
    fun jsonRoundTripKeepsEveryField() {
        val m = Meta(603, false, "/p.jpg", "/b.jpg", "A hacker learns the truth.", 8.2, "1999").copy(
            genreIds = listOf(28, 878), lang = "en", votes = 1200, countries = listOf("US", "AU"),
            genres = listOf("Action", "Science Fiction"), runtime = 136, imdbId = "tt0133093",
            trailerKey = "vKQi3bBA1y8", imdbRating = "8.7",
        )
        // The JSON is printed to text and parsed again, so the round trip covers the string form
        // as well as the object.
        val back = Meta.fromJson(JSONObject(m.toJson(3).toString()))
        assertEquals(m, back)
        // score() here gives the imdbRating 8.7, not the rating 8.2.
        assertEquals(8.7, back!!.score()!!, 0.0)
    }

    @Test
    fun blankOrMissingValuesReadAsNull() {
        // Without tmdbId, fromJson gives no Meta at all.
        assertNull(Meta.fromJson(JSONObject().put("poster", "/p.jpg")))
        val m = Meta.fromJson(JSONObject().put("tmdbId", 1).put("poster", " ").put("rating", Double.NaN.toString()))!!
        assertNull(m.poster)
        assertNull(m.rating)
        assertNull(m.score())
    }
}
