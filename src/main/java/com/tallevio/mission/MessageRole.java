package com.tallevio.mission;

/**
 * The review activity's screens. The delivery animation listener checks for DELIVERY_CONFIRMATION.
 */
enum MessageRole {
	DELIVERY_CONFIRMATION, RATE_MESSENGER
};
