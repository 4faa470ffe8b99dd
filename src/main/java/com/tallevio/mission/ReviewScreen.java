/*
 * Lists the two screens the review activity can show.
 */
package com.tallevio.mission;

enum ReviewScreen {
	DELIVERY_CONFIRMATION, RATE_MESSENGER
};
