/*
 * Draws one news card as the body of a column. First comes a rounded image box of fixed height,
 * then the article's league label and its headline. The class acts as a column content lambda, so
 * the caller supplies the column and its spacing. The three children are stacked in this order.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

import coil.compose.AsyncImage

import com.brivenix.app.data.SportNews
import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.Tok
import com.brivenix.app.ui.common.accent2

class HubNewsCard(
    private val article: SportNews.Article,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // The box keeps its 150 height and card-focus background even when there is no image, so
        // every card has the same height. Because clip comes before background, the background is
        // drawn with rounded corners too.
        Box(
            Modifier
                .fillMaxWidth()
                .height(dpx(150))
                .clip(RoundedCornerShape(DS.radiusS))
                .background(Tok.cardFocus),
            contentAlignment = Alignment.TopStart,
        ) {
            // An image load starts only for a non-null image. ContentScale.Crop fills the whole
            // box and trims whatever overflows.
            if (article.image != null) {
                AsyncImage(
                    article.image,

                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
        }
        // The league label uses the accent colour and bold weight at size 13, so it stands apart
        // from the headline below.
        Text(
            article.league,

            color = accent2,
            fontSize = spx(13),


            fontWeight = FontWeight.Bold,
            raw = true,

        )
        // The headline is capped at three lines, and an ellipsis marks any cut text.
        Text(
            article.headline,

            fontSize = spx(15),
            color = Tok.textHi,

            maxLines = 3,

            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            raw = true,

            )
    }
}
