package com.brivenix.app.data

import java.io.File

import org.json.JSONObject

/**
 * Yapılandırmadaki M3U içeriğini doğrular (id yalnız rakam, en fazla 2 MiB, "#EXTM3U" ile başlar),
 * imports/nova_<id>.m3u dosyasına geçici dosya üzerinden yazar ve file:// URL'sini döner.
 */
internal suspend fun applyConfigUrl(
    entry: JSONObject,
    source: JSONObject,
    repo: NovaRepository,
): String {
    val id = entry.getString("id")
    require(Regex("[0-9]+").matches(id))
    val text = source.getString("content")
    // The limit counts UTF-8 bytes, not characters: 2 * 1024 * 1024 = 2,097,152.
    require(text.toByteArray(Charsets.UTF_8).size <= 2 * 1024 * 1024)
    // Leading whitespace before the header is allowed.
    require(text.trimStart().startsWith("#EXTM3U"))

    val directory = File(repo.context.filesDir, "imports").apply { mkdirs() }
    val output = File(directory, "nova_$id.m3u")
    val staging = File(directory, "nova_$id.tmp")
    // Önce geçici dosyaya yazılır, sonra yeniden adlandırılır.
    staging.writeText(text, Charsets.UTF_8)
    // A failed rename throws IllegalStateException, and bad input throws IllegalArgumentException
    // from require, so callers never receive an empty URL.
    check(staging.renameTo(output))
    return "file://${output.absolutePath}"
}
