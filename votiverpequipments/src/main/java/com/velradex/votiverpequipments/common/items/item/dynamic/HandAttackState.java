/*
 * Tracks one hand's attack animation: which clip variant plays, when it started, and a sequence
 * counter that rises on each restart so render caches and callers can spot a new swing. Local
 * swings enter through recordAttack and recordVisualAttack, server-ordered swings through
 * acceptAuthoritative and cancelAuthoritative, and optimistic swings through predict. A prediction
 * is later settled by confirmPrediction, or by rejectPrediction, which restores the snapshot
 * predict saved. Renderers read time through sampleModelTime, which holds one value per sequence
 * and progress until endRenderFrame clears it. All timestamps are caller-supplied nanoseconds, so
 * one clock must be used throughout.
 */
package com.velradex.votiverpequipments.common.items.item.dynamic;

import lombok.val;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;

public final class HandAttackState {

    /**
     * Distinct trimmed clip names in first-seen order; the constructor guarantees the list is
     * never empty.
     */
    private final List<String> variants;

    private final Random random;

    /**
     * Index of the playing clip; -1 before the first attack, which clip() reads as index 0.
     */
    private int selected = -1;

    /**
     * Raised on every new or replaced animation; 0 means nothing has played yet, which
     * elapsedSeconds and isActive treat as idle.
     */
    private long sequence;

    private long startedNanos;

    /**
     * Sequence that sampledSeconds was cached for; -1 marks the cache as empty.
     */
    private long sampledSequence = -1L;

    /**
     * Raw float bits of the progress value the cache was taken at, so any change in the bits
     * refreshes the cache.
     */
    private int sampledProgressBits;

    private double sampledSeconds;

    /**
     * Variant queued to play when the current visual clip ends; -1 when nothing is queued.
     */
    private int pendingSelected = -1;

    private boolean cancelled;

    /**
     * Highest server sequence accepted so far; stale or repeated server messages are checked
     * against it.
     */
    private long authoritativeSequence;

    /**
     * Request id of the outstanding prediction, 0 when none; predict refuses ids <= 0, so 0 can
     * serve as the marker.
     */
    private long predictionId;

    /**
     * This field and the next three are the snapshot predict saves and rejectPrediction restores.
     */
    private long beforePredictionStart;

    private long beforePredictionSequence;

    private int beforePredictionSelected;

    private boolean beforePredictionCancelled;

    public HandAttackState(
            List<String> variants,
            long seed
    ) {
        // Passing no fallback means a list with only null or blank names reaches the check below
        // and throws.
        this.variants = HandAttackState.normalise(variants, null);

        if (this.variants.isEmpty())
            throw new IllegalArgumentException("An attack state needs at least one clip");

        // Seeded, so the same seed yields the same sequence of variant picks.
        this.random = new Random(seed);
    }

    public static List<String> normalise(
            List<String> variants,
            String fallback
    ) {
        // The ordered set drops duplicates after trimming while keeping first-seen order; for
        // example [" a", "a", "", "b"] becomes [a, b].
        val values = new LinkedHashSet<String>();

        if (variants != null)
            for (val value : variants)
                if (value != null && !value.isBlank())
                    values.add(value.trim());
        
        // The fallback is used only when no usable variant remains; List.copyOf returns an
        // unmodifiable list.
        if (values.isEmpty() && fallback != null && !fallback.isBlank())
            values.add(fallback.trim());

        return List.copyOf(values);
    }

    public void recordAttack(long nowNanos) {
        this.cancelled = false;
        // chooseNext reads the previous selected value, which keeps the new clip different from
        // the last one; a fresh swing also drops any queued clip.
        this.selected = this.chooseNext();
        this.pendingSelected = -1;
        this.startedNanos = nowNanos;
        this.sequence++;
    }

    public boolean acceptAuthoritative(
            long nowNanos,
            long serverSequence,
            int variant,
            double elapsedSeconds
    ) {
        // Refuses stale or repeated server sequences, out-of-range variants, and elapsed times
        // that are NaN, infinite or negative.
        if (serverSequence <= this.authoritativeSequence || variant < 0 || variant >= this.variants.size() || !Double.isFinite(elapsedSeconds) || elapsedSeconds < 0.0D)
            return false;

        this.authoritativeSequence = serverSequence;
        // Server state replaces any outstanding prediction.
        this.predictionId = 0L;
        this.selected = variant;
        this.pendingSelected = -1;
        // Backdates the start so local elapsed time matches the server; e.g. 0.25 s elapsed at now
        // 10_000_000_000 gives a start of 9_750_000_000.
        this.startedNanos = nowNanos - (long) (elapsedSeconds * 1_000_000_000.0D);
        this.sequence++;
        this.cancelled = false;
        this.endRenderFrame();
        return true;
    }

    public void cancelAuthoritative(long serverSequence) {
        // Only the swing the server most recently started can be cancelled.
        if (serverSequence != this.authoritativeSequence)
            return;

        // While a prediction is outstanding, the predicted swing keeps playing; only the saved
        // snapshot is marked cancelled, so a rejection restores a cancelled state.
        if (this.predictionId != 0L) {
            this.beforePredictionCancelled = true;
            return;
        }

        this.cancelled = true;
        this.pendingSelected = -1;
        this.endRenderFrame();
    }

    public long authoritativeSequence() {
        return this.authoritativeSequence;
    }

    public boolean predict(
            long now,
            long request,
            int variant
    ) {
        // Only one prediction may be outstanding, and its id must be positive.
        if (this.predictionId != 0L || request <= 0L || variant < 0 || variant >= this.variants.size())
            return false;

        this.beforePredictionStart = this.startedNanos;
        this.beforePredictionSequence = this.sequence;
        this.beforePredictionSelected = this.selected;
        this.beforePredictionCancelled = this.cancelled;
        this.predictionId = request;
        this.selected = variant;
        this.startedNanos = now;
        this.sequence++;
        this.cancelled = false;
        this.pendingSelected = -1;
        this.endRenderFrame();
        return true;
    }

    public boolean confirmPrediction(
            long request,
            long serverSequence,
            int variant
    ) {
        // Requires the same request id, a server sequence newer than the last one, and the
        // predicted variant still selected; on success the predicted timing is kept.
        if (this.predictionId != request || serverSequence <= this.authoritativeSequence || this.selected != variant)
            return false;

        this.predictionId = 0L;
        this.authoritativeSequence = serverSequence;
        this.cancelled = false;
        return true;
    }

    public void rejectPrediction(long request) {
        if (this.predictionId != request)
            return;

        this.predictionId = 0L;
        this.startedNanos = this.beforePredictionStart;
        // The sequence rolls back as well; the endRenderFrame call below clears the cache so a
        // sample taken during the prediction is not reused.
        this.sequence = this.beforePredictionSequence;
        this.selected = this.beforePredictionSelected;
        this.cancelled = this.beforePredictionCancelled;
        this.endRenderFrame();
    }

    private int chooseNext() {
        // The first attack, or a single-clip list, always picks index 0.
        if (this.selected < 0 || this.variants.size() == 1)
            return 0;

        // Draws from size-1 slots and shifts picks at or above the current index up by one, so the
        // same clip never repeats; e.g. size 3, selected 1: draw 0 gives 0, draw 1 gives 2.
        val next = this.random.nextInt(this.variants.size() - 1);

        return next >= this.selected ? next + 1 : next;
    }

    public void recordVisualAttack(
            long nowNanos,
            long durationNanos
    ) {
        // Clears the cache, then moves to any queued clip that has finished, before testing
        // whether a clip is still playing.
        this.endRenderFrame();
        this.advanceVisual(nowNanos, durationNanos);

        // During a playing clip a swing only queues one follow-up; later swings in the same clip
        // keep the first queued choice.
        if (this.isActive(nowNanos, durationNanos)) {
            if (this.pendingSelected < 0)
                this.pendingSelected = this.chooseNext();
            
            return;
        }

        this.recordAttack(nowNanos);
    }

    public void advanceVisual(
            long nowNanos,
            long durationNanos
    ) {
        if (durationNanos <= 0L)
            throw new IllegalArgumentException("Visual duration must be positive");
        
        // The queued clip becomes due once the current one has run its full duration.
        if (this.pendingSelected >= 0 && this.sequence > 0L && this.renderElapsedSeconds(nowNanos) >= durationNanos / 1_000_000_000.0D) {
            this.selected = this.pendingSelected;
            this.pendingSelected = -1;
            // The next clip starts exactly where the previous one ended, not at now, so chained
            // clips leave no gap.
            this.startedNanos += durationNanos;
            this.sequence++;
            this.sampledSequence = -1L;
        }
    }

    public boolean hasPendingVisual() {
        return this.pendingSelected >= 0;
    }

    public long sequence() {
        return this.sequence;
    }

    public String clip() {
        return this.variants.get(Math.max(0, this.selected));
    }

    public double elapsedSeconds(long nowNanos) {
        // A cancelled clip reports the largest double, so any duration comparison sees it as
        // finished.
        if (this.cancelled)
            return Double.MAX_VALUE;

        // Elapsed time is clamped to 0 when the start lies in the future.
        return this.sequence == 0L ? 0.0D : Math.max(0L, nowNanos - this.startedNanos) / 1_000_000_000.0D;
    }

    public double sampleModelTime(
            float modelAnimationProgress,
            long nowNanos
    ) {
        val progressBits = Float.floatToIntBits(modelAnimationProgress);

        // Recomputes only when the sequence or progress bits change, so repeated calls at the same
        // progress see one time.
        if (this.sampledSequence != this.sequence || this.sampledProgressBits != progressBits) {
            this.sampledSequence = this.sequence;
            this.sampledProgressBits = progressBits;
            this.sampledSeconds = this.elapsedSeconds(nowNanos);
        }

        return this.sampledSeconds;
    }

    public double renderElapsedSeconds(long nowNanos) {
        return this.sampledSequence == this.sequence ? this.sampledSeconds : this.elapsedSeconds(nowNanos);
    }

    public boolean isRenderActive(
            long nowNanos,
            double durationSeconds
    ) {
        return this.sequence > 0L && this.renderElapsedSeconds(nowNanos) < durationSeconds;
    }

    public void endRenderFrame() {
        this.sampledSequence = -1L;
    }

    public boolean isActive(
            long nowNanos,
            long durationNanos
    ) {
        val elapsed = nowNanos - this.startedNanos;

        // Reads raw nanoseconds and ignores the render cache; a start in the future counts as
        // inactive.
        return !this.cancelled && this.sequence > 0L && elapsed >= 0L && elapsed < durationNanos;
    }
    
}
