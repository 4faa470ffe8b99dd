package com.tallevio.mission;

/**
 * Stages of a mission, running from finding the recipient to completion in declaration order.
 */
public enum MissionStage {
    /**
     * Looking for the recipient.
     */
    FIND_TARGET,
    /**
     * Waiting for the recipient to read the message.
     */
    READ_MESSAGE,
    /**
     * Final stage of the mission.
     */
    COMPLETE_MISSION,
}
