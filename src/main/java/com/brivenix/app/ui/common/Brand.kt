/*
 * Draws the brand artwork from drawable resources, scaled with ContentScale.Fit so it fits inside
 * the caller's bounds without cropping.
 */
package com.brivenix.app.ui.common

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.brivenix.app.R

@Composable fun BrandMark(modifier: Modifier = Modifier) {
    // A null content description hides the mark from accessibility services, unlike the labelled
    // logo.
    Image(painterResource(R.drawable.nova_mark), null, modifier, contentScale = ContentScale.Fit)
}
@Composable fun BrandLogo(modifier: Modifier = Modifier) {
    Image(painterResource(R.drawable.nova_logo), "NOVA IPTV", modifier, contentScale = ContentScale.Fit)
}
