package com.tallevio.user;

/**
 * The steps of preparing an image, each with its weight and the step preceding it
 */
enum PrepareStep {
    BOUND_DECODE(1, null),
    EXIF_ORIENTATION(1, BOUND_DECODE),
    ORIGINAL_IMAGE_DECODED(2, EXIF_ORIENTATION),
    RE_ENCODED_IMAGE(5, ORIGINAL_IMAGE_DECODED),
    SAVED_AFTER_ENCODE(3, RE_ENCODED_IMAGE),
    SAVED_WITHOUT_ENCODE(3, ORIGINAL_IMAGE_DECODED),
    COPIED(2, EXIF_ORIENTATION);

    private final int weight;
    /**
     * The step before this one; BOUND_DECODE ends every chain.
     */
    private final PrepareStep previous;
    private int cachedTotal;

    PrepareStep(final int weight, final PrepareStep previous) {
        this.weight = weight;
        this.previous = previous;
        cachedTotal = -1;
    }

    private int getWeight() {
        return weight;
    }

    public PrepareStep getPrevious() {
        return previous;
    }

    /**
     * Sums weights back along getPrevious and caches the sum: SAVED_AFTER_ENCODE is 3+5+2+1+1 = 12,
     * SAVED_WITHOUT_ENCODE 7, COPIED 4.
     */
    final int getTotal() {
        if (cachedTotal < 0) {
            int total = 0;
            PrepareStep currentStep = this;
            do {
                total += currentStep.getWeight();
                currentStep = currentStep.getPrevious();
            } while (currentStep != null);

            cachedTotal = total;
        }
        return cachedTotal;
    }
}
