/*
 * Enumerates the actions a video player reports: controller button clicks, seek-bar and drag-seek
 * movement, screen rotation, selection panels, heart-beat outcomes, time-shift seek movement and
 * preview start and stop. Because the enum implements BaseVideoPlayerFragment.PlayerAction, each
 * constant can be passed wherever that fragment expects an action.
 */
package com.cydara.media.enums;

import com.cydara.media.fragment.BaseVideoPlayerFragment;

/**
 * Description: The enum lists action type on each UI component of video player
 */
public enum VideoPlayerAction implements BaseVideoPlayerFragment.PlayerAction {

    /**
     * Controller UI
     */
    PLAY_BUTTON_CLICKED,
    PAUSE_BUTTON_CLICKED,
    FULL_SCREEN_BUTTON_CLICKED,
    CLOSE_BUTTON_CLICKED,
    SETTING_BUTTON_CLICKED,
    SETTING_DONE_BUTTON_CLICKED,
    CHAPTER_MARK_BUTTON_CLICKED,
    CHAPTER_MARK_DONE_BUTTON_CLICKED,
    CHAPTER_MARK_ITEM_CLICKED,
    SHARE_BUTTON_CLICKED,
    NEXT_EPISODE_BUTTON_CLICKED,
    LEARN_MORE_BUTTON_CLICKED,
    /**
     * Seek-bar movement comes as four constants: general movement, forward, backward and staying
     * in place.
     */
    SEEKBAR_MOVMENT_DETECTED,
    SEEKBAR_FORWARD_DETECTED,
    SEEKBAR_BACKWARD_DETECTED,
    SEEKBAR_STAY_DETECTED,
    /**
     * Drag-seek uses the same four movement constants as the seek bar, kept as separate values so
     * receivers can tell the two inputs apart.
     */
    DRAG_SEEK_MOVMENT_DETECTED,
    DRAG_SEEK_FORWARD_DETECTED,
    DRAG_SEEK_BACKWARD_DETECTED,
    DRAG_SEEK_STAY_DETECTED,
    SCREEN_ROTATE_PORTRAIT_DETECTED,
    SCREEN_ROTATE_LANDSCAPE_DETECTED,
    SHOW_VIDEO_CHANNEL_SELECTION,
    SHOW_SUBTITLE_SELECTION,
    SHOW_QUALITY_SELECTION,


    /**
     * Heart Beat Related
     */
    HEART_BEAT_KICK_OUT,
    HEART_BEAT_USAGE_EXCEED_LIMIT,

    /**
     * Time Shift Seekbar Related
     */
    TIME_SHIFT_SEEKBAR_MOVMENT_DETECTED,
    /**
     * The time-shift seek bar has its own copy of the same four movement constants.
     */
    TIME_SHIFT_SEEKBAR_FORWARD_DETECTED,
    TIME_SHIFT_SEEKBAR_BACKWARD_DETECTED,
    TIME_SHIFT_SEEKBAR_STAY_DETECTED,

    MPS_PREVIEW_STARTED, MPS_PREVIEW_STOPPED

}
