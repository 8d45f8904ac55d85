/*
 * Stand-in for the video view library's click event (not served), posted on EMVideoView.bus.
 */
package com.devbrackets.android.exomedia.event;

public class EMVideoViewClickedEvent {
}
