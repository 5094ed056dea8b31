/*
 * Draws one cast entry for each index the lazy list asks for, as a PersonCard whose click passes
 * that exact person to onPerson.
 */
package com.brivenix.app.ui.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

import com.brivenix.app.data.Person

/**
 * Personen-Karte der Besetzungsliste; die zuletzt fokussierte Person
 * bekommt den FocusRequester zum Wiederherstellen des Fokus.
 */
internal class CastRowItemContent(
    private val items: List<Person>,
    private val onPerson: (Person) -> Unit,
    private val restoreReq: FocusRequester?,
    private val restoreId: Int?,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from the lazy list and must lie within items.
        val person = items[index]
        // The requester is attached only when one was supplied and the person's id equals
        // restoreId. Every other card gets a plain Modifier.
        PersonCard(
            person,
            { onPerson(person) },
            if (restoreReq != null && person.id == restoreId)
                Modifier.focusRequester(restoreReq)
            else Modifier,
        )
    }
}
