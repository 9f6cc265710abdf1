/*
 * Private argument keys for a live id and a portrait flag.
 */
package com.galdefen.lib.video.live.message

private const val LIVE_ID = "liveId"

private const val IS_PORTRAIT = "isPortrait"
